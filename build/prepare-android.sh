#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars, puts their classes on the class path
# (target/classes, test ones in target/test-classes), and compiles all resources with aapt:
# the app's src/main/res (ids fixed by res/values/public.xml to match R.java) plus every AAR's res.
# Writes the library R classes, target/resources.ap_ and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
stamp=$T/aar/.stamp
if [ ! -f $stamp ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml $T/aars -newer $stamp -print -quit)" ]; then
  rm -rf $T/aar/* $T/generated-sources/r/*
  for f in $T/aars/all/*.aar; do
    n=$(basename "$f" .aar); d=$T/aar/$n
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ -f "$T/aars/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    # Debian's aapt (API 29) does not read <id name=".."/>.
    if [ -d "$d/res" ]; then
      grep -rl '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
    fi
  done
  # android:lStar (API 31) is unknown to that aapt: declare it in a tiny extra package with its real id.
  x=$T/aar/.lstar; mkdir -p $x/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $x/AndroidManifest.xml
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $x/res/values/attrs.xml
  aapt package -f -x -M $x/AndroidManifest.xml -S $x/res -I $FW -F $x/lstar.apk >/dev/null
  res=(-S src/main/res); pkgs=()
  for d in $T/aar/*/; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  # That aapt knows no foregroundServiceType="specialUse" (API 34): it gets the manifest without it.
  sed 's/android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > $T/aar/AndroidManifest.xml
  aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/aar/AndroidManifest.xml "${res[@]}" \
    -I $FW -I $x/lstar.apk --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_ 2>&1 \
    | grep -v -e 'beyond type entryCount' -e '^$' || true
  [ -f $T/resources.ap_ ] || { echo "aapt failed"; exit 1; }
  # The app's own R is the first commit's R.java.
  rm -f $T/generated-sources/r/com/ixmerix/courier/R.java
  touch $stamp
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixmerix.courier
P
