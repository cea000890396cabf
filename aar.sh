#!/bin/bash
# Puts each AAR's classes on the class path and builds R and the resource table with aapt.
set -e
T=target; mkdir -p $T/classes $T/aar-res $T/generated-sources/r
for f in $T/aar/*.aar; do
  n=$(basename "$f" .aar)
  if unzip -l "$f" classes.jar >/dev/null 2>&1; then unzip -p "$f" classes.jar > $T/c.jar; unzip -oq $T/c.jar -d $T/classes; fi
  if unzip -l "$f" 'res/*' >/dev/null 2>&1; then mkdir -p $T/aar-res/$n; unzip -oq "$f" 'res/*' AndroidManifest.xml -d $T/aar-res/$n; fi
done
grep -rl '<id name=' $T/aar-res | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g'
grep -rl 'android:lStar' $T/aar-res | xargs -r sed -i -E '/<attr name="android:lStar"\s*\/>/d; s# android:lStar="[^"]*"##g'
S=""; for d in $T/aar-res/*/res; do S="$S -S $d"; done
PK=$(for d in $T/aar-res/*; do grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2; done | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PK
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=org.tornevio.map.stripe
P
