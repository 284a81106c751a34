#!/bin/bash
# Developer check, not part of the build: compiles Kotlin, then Java, into a private folder
# /tmp/check-NAME and prints every error of both steps (Maven stops at the first failing step).
# Needs one `mvn compile` run first (it fetches the libraries and unpacks the AARs to target/).
# Usage: src/build/check.sh NAME [grep-pattern]   (pattern filters the error lines shown)
set -uo pipefail
cd "$(dirname "$0")/../.."
T=/tmp/check-${1:?name}; pat=${2:-.}
rm -rf "$T" && mkdir -p "$T/r" "$T/kt" "$T/classes"
APP_SRC=$T/app-src bash src/build/sources.sh
[ -f target/cp.txt ] || mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
cp=$(cat target/cp.txt):target/classes-aar
if [ ! -d target/classes-aar ]; then
  mkdir -p target/classes-aar
  for d in target/aar/*/; do [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes-aar; done
fi
res=(); packages=com.telmera.vzcauth
for d in target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
done
echo "== aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$packages" -J "$T/r" -F "$T/resources.ap_" 2>&1 | grep -v '^$' | head -50
M=~/.m2/repository/org/jetbrains
KC=$M/kotlin/kotlin-compiler-embeddable/2.4.21/kotlin-compiler-embeddable-2.4.21.jar:$M/kotlin/kotlin-stdlib/2.4.21/kotlin-stdlib-2.4.21.jar:$M/kotlin/kotlin-script-runtime/2.4.21/kotlin-script-runtime-2.4.21.jar:$M/kotlin/kotlin-daemon-embeddable/2.4.21/kotlin-daemon-embeddable-2.4.21.jar:$M/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$M/annotations/26.0.2-1/annotations-26.0.2-1.jar
echo "== kotlinc"
java -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 \
  -Xnullability-annotations=@android.annotation:warn -cp "$cp" -d "$T/kt" "$T/app-src" "$T/r" 2>&1 \
  | grep -E '^(error|.*: error)|Exception|Error:' | sed "s#$T/##" | grep -E -- "$pat"
echo "== javac"
find "$T/app-src" "$T/r" -name '*.java' > "$T/files.txt"
javac -nowarn -proc:none -Xmaxerrs 10000 -encoding UTF-8 -d "$T/classes" -cp "$cp:$T/kt" @"$T/files.txt" > "$T/javac.log" 2>&1
# one line an error: file:line: error: message [symbol ...] [location ...]
awk '/\.java:[0-9]+: error/ {if (e) print e; e=$0; next} /^ *(symbol|location|required|found|reason)/ {gsub(/^ +/, " "); e=e " |" $0} END {if (e) print e}' "$T/javac.log" \
  | sed "s#$T/##" | grep -E -- "$pat"
echo "== done"
