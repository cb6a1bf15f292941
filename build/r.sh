#!/bin/bash
# Maven runs this in generate-sources, after copying the AARs to target/aar/{main,test}: AAR classes go to
# target/classes (test-only ones to target/test-classes); aapt links the resources and writes the R classes;
# test_config.properties tells Robolectric where the app is.
set -euo pipefail
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for a in $t/aar/test/*.aar; do
  n=$(basename "$a" .aar) d=$t/aar/x/$n
  unzip -qo "$a" -d "$d"
  if [ -e $t/aar/main/$n.aar ]; then
    unzip -qo "$d/classes.jar" -d $t/classes
    [ -n "$(find "$d/res" -type f 2>/dev/null)" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  else
    unzip -qo "$d/classes.jar" -d $t/test-classes
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.mivetec.esf.videoChat
END
