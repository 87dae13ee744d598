#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aars: their classes go to target/classes,
# their res/ joins the app's in one aapt run that writes R.java (app and AAR packages) and target/resources.ap_.
set -euo pipefail
base=$1; framework=$2
t=$base/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aar-unpacked"
args=(); pkgs=()
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  fi
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  ${extra:+--extra-packages "$extra"} -I "$framework" -F "$t/resources.ap_"
