#!/usr/bin/env bash
# Collects the main sources that the build compiles (run by exec-maven-plugin in generate-sources):
# src/main/java and stubs/sdk, less the first-commit files listed in scripts/not-compiled.txt
# (files that do not compile yet; see README.md), into <build>/compile-src.
# Usage: sources.sh <project basedir> <build directory>
set -euo pipefail
base=$1
out=$2/compile-src
rm -rf "$out"
mkdir -p "$out"
cp -a "$base/src/main/java/." "$out/"
[ -d "$base/stubs/sdk" ] && cp -a "$base/stubs/sdk/." "$out/"
n=0
while read -r f; do
    case "$f" in ''|'#'*) continue;; esac
    [ -f "$out/$f" ] || { echo "sources.sh: listed but not found: $f" >&2; exit 1; }
    rm "$out/$f"
    n=$((n + 1))
done < "$base/scripts/not-compiled.txt"
echo "sources.sh: $(find "$out" -name '*.java' -o -name '*.kt' | wc -l) source files, $n left out (scripts/not-compiled.txt)"
