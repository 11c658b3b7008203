#!/usr/bin/env bash
# Build step before compiling: unpacks the AARs' classes, compiles the resources of the app and the
# AARs with aapt into R (target/generated-sources/r) and one resource package for Robolectric
# (target/resources.ap_, named in test_config.properties).
set -e
out=target
res=(); pk=()
for f in $out/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $out/classes 2>/dev/null || true
  if [ -d "$d/res" ]; then
    sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $out/generated-sources/r && mkdir -p $out/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  --extra-packages "com.android.mango:$(IFS=:; echo "${pk[*]}")" -F $out/resources.ap_
mkdir -p $out/test-classes/com/android/tools
for f in $out/aar-test/*.aar; do unzip -p "$f" classes.jar > "${f%.aar}.jar"; unzip -qo "${f%.aar}.jar" -x "META-INF/*" -d $out/test-classes; done
cat > $out/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
END
