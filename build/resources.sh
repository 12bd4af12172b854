#!/usr/bin/env bash
# Unpacks the AARs Maven copied to <target>/aars, puts their classes on the class path (<target>/classes)
# and makes R for the app and every AAR's package with Debian's aapt, plus the resource package Robolectric loads.
set -euo pipefail
target=$1
aars=$target/aar
gen=$target/generated-sources/r
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    # aapt 1 reads neither <id name="x"/> nor format="..." on android: attributes inside declare-styleable
    for xml in "$dir"/res/values*/*.xml; do
      [ -f "$xml" ] || continue
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' "$xml"
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p src/main/assets
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
  --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.aldedex.cloud
PROPS
