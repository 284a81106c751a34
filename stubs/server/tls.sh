#!/bin/sh
# Points a JVM at the stub server: writes OUTDIR/hosts (the app's host names -> 127.0.0.1, for
# -Djdk.net.hosts.file) and a throwaway self-signed certificate naming every host:
# OUTDIR/server.p12 (key, for the server), OUTDIR/trust.p12 (trusted certificate, for
# -Djavax.net.ssl.trustStore), OUTDIR/server.pem (for curl --cacert). Password: changeit.
# Idempotent: the certificate is made again only when missing or when the host list changed.
# Usage: tls.sh OUTDIR [ADDRESS]   (ADDRESS: the loopback address the server listens on, 127.0.0.1
# unless several builds run at once)
set -eu
OUT=${1:?usage: tls.sh OUTDIR [ADDRESS]}
IP=${2:-127.0.0.1}
PASS=changeit
HOSTS="da.us.driver-api.example da.eu.driver-api.example us.api.example eu.api.example \
api.us.telematics-auth.example api.eu.telematics-auth.example version.mavi-service.example \
login.platform.vehicle-cloud.example auth.us.telematics-auth.example"

mkdir -p "$OUT"
OUT=$(cd "$OUT" && pwd)

# Hosts file (rewritten every time: the machine's own name may change).
{
    echo "127.0.0.1 localhost $(hostname)"
    echo "$IP $HOSTS"
    echo "::1 localhost"
} > "$OUT/hosts.tmp"
mv "$OUT/hosts.tmp" "$OUT/hosts"

SAN=""
for h in $HOSTS localhost; do SAN="${SAN:+$SAN,}dns:$h"; done

if [ -f "$OUT/server.p12" ] && [ -f "$OUT/trust.p12" ] && [ -f "$OUT/server.pem" ] \
        && [ "$(cat "$OUT/san.txt" 2>/dev/null)" = "$SAN" ]; then
    exit 0
fi

TMP=$(mktemp -d "$OUT/tls.XXXXXX")
trap 'rm -rf "$TMP"' EXIT
keytool -genkeypair -noprompt -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=da.us.driver-api.example, O=stub server" -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$TMP/server.p12" -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
keytool -exportcert -rfc -alias stubserver -keystore "$TMP/server.p12" -storetype PKCS12 \
    -storepass "$PASS" -file "$TMP/server.pem" >/dev/null 2>&1
keytool -importcert -noprompt -alias stubserver -file "$TMP/server.pem" \
    -storetype PKCS12 -keystore "$TMP/trust.p12" -storepass "$PASS" >/dev/null 2>&1
echo "$SAN" > "$TMP/san.txt"
mv "$TMP/server.pem" "$TMP/trust.p12" "$TMP/san.txt" "$OUT/"
mv "$TMP/server.p12" "$OUT/server.p12"
