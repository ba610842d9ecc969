#!/usr/bin/env bash
# Run by the build (generate-sources). Unpacks each AAR that target/aars.txt lists, puts its
# classes where javac and Robolectric see them (target/classes), then runs Debian's aapt once over
# src/main/res and each AAR's res/: R sources for the app and every library package, and the
# resources apk (with src/main/assets) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes"
res=(-S src/main/res)
packages=()
n=0
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
  # Numbered folders: two AARs share the name runtime-1.1.1.aar
  n=$((n + 1))
  dir="$out/aar/$n"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -q -o "$jar" -d "$out/classes"
    fi
  done
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
