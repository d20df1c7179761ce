#!/usr/bin/env bash
# Builds the stand-in native libraries that ClassNat loads (stubs/native) into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/native; mkdir -p "$out"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" \
  -o "$out/libplay.so" stubs/native/play.c -lpthread
for lib in avcodec avformat avutil swscale; do
  gcc -shared -fPIC -o "$out/lib$lib.so" stubs/native/empty.c
done
