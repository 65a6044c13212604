#!/bin/sh
# Unpacks the AndroidX AARs that Maven copied to target/aar, puts their classes on the class
# path (target/classes) and builds R and the resource table (target/app.ap_) with Debian's aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r target/classes target/test-classes stubs
for a in target/aar/*.aar; do d="${a%.aar}"; [ -d "$d" ] || unzip -qo "$a" -d "$d"; done
# aapt 1 reads ids declared in the older item form only.
find target/aar -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
res=""; pkgs=""
for d in target/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
# Robolectric needs androidx.test:monitor (an AAR) on the test class path.
for a in target/aar-test/*.aar; do
  unzip -p "$a" classes.jar > target/aar-test/classes.jar
  (cd target/test-classes && unzip -qo ../aar-test/classes.jar -x 'META-INF/*')
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_
