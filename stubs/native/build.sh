#!/bin/sh
# Builds the native libraries that the viewer loads with System.loadLibrary (small working
# replacements in this folder, one .c file per library) into the given folder as lib<Name>.so.
# Usage: sh stubs/native/build.sh <output dir>
set -e
out=${1:?usage: build.sh <output dir>}
src=$(dirname "$0")
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java\.home = //p')
fi
inc="$JAVA_HOME/include"
if [ ! -f "$inc/jni.h" ]; then
    echo "build.sh: no jni.h in $inc (set JAVA_HOME to a JDK)" >&2
    exit 1
fi
mkdir -p "$out"
for c in "$src"/*.c; do
    name=$(basename "$c" .c)
    gcc -O2 -Wall -shared -fPIC -I"$inc" -I"$inc/linux" -o "$out/lib$name.so" "$c"
done
