#!/bin/bash
# Builds the device stand-in libNativ.so into the folder given as $1 (default target/native).
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -std=gnu11 -O2 -Wall -fPIC -shared -I"$jdk/include" -I"$jdk/include/linux" \
	-o "$out/libNativ.so" "$here/board.c" "$here/host.c" "$here/natives.c" "$here/obp.c" -lpthread
