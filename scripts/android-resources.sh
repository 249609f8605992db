#!/usr/bin/env bash
# Puts the AARs' classes on the class path, unpacks the viewpagerindicator apklib, runs aapt over the
# app's and the libraries' resources (R for each package, target/resources.ap_) and writes Robolectric's
# test_config.properties. Run by Maven in generate-sources; $1 is the build directory.
set -euo pipefail
T=${1:-target}
BASE=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=() pkgs=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  fi
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in "$T"/aars/*.apklib; do
  [ -e "$a" ] || continue
  if [ ! -d "$T/apklib" ]; then
    mkdir -p "$T/apklib" && unzip -qo "$a" -d "$T/apklib" -x 'libs/*'
  fi
  # its IcsLinearLayout hides a method that LinearLayout has made protected since: compile it as protected
  sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$T/apklib/src/com/viewpagerindicator/IcsLinearLayout.java"
  res_args+=(-S "$T/apklib/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/apklib/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt -m also writes the app's Manifest class; the checked-in one stays the only one
rm -f "$T/generated-sources/r/com/jalrolix/roamingapp/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.jalrolix.roamingapp
PROPS
