#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars: their jars go into
# target/classes, their resources join the app's in one aapt run, which writes R for the app's
# packages and for every library that reads its own R, and the resource APK Robolectric loads.
set -euo pipefail
target=target
rm -rf "$target/aars-unpacked"
mkdir -p "$target/aars-unpacked" "$target/classes" "$target/generated-sources/r"
res_args=()
packages="com.gn.codebase:com.gn.clean.codebase:com.gn.codebase.appmanager"
for aar in "$target"/aars/*.aar; do
  dir="$target/aars-unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/app-manager.ap_"
