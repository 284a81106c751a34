#!/bin/bash
# Run by Maven (phase generate-sources): copies the app's sources (src/main/java) and the stand-ins
# (stubs/, less the replacement server in stubs/server) to target/app-src, the folder Kotlin and
# javac compile, leaving out the files listed in src/build/excluded.txt (paths relative to the
# project root; # starts a comment). The list holds what does not compile yet.
set -euo pipefail
out=${APP_SRC:-${TARGET:-target}/app-src}
list=${EXCLUDED_LIST:-src/build/excluded.txt}
rm -rf "$out" && mkdir -p "$out"
cp -r src/main/java/. "$out"/
if [ -d stubs ]; then
  find stubs -path stubs/server -prune -o -type f \( -name '*.java' -o -name '*.kt' \) -print | while read -r f; do
    dest=$out/${f#stubs/}; mkdir -p "$(dirname "$dest")"; cp "$f" "$dest"
  done
fi
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$list" | while read -r f; do
  [ -n "$f" ] || continue
  case "$f" in
    src/main/java/*) rm -f "$out/${f#src/main/java/}" ;;
    stubs/*) rm -f "$out/${f#stubs/}" ;;
  esac
done
