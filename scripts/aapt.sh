#!/usr/bin/env bash
# Makes R.java and the resource apk with Debian's aapt, from the app's res/ and each support .aar's res/.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; ex=$t/aars-x; rm -rf "$ex"; mkdir -p "$ex" $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=$ex/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own .aar dependencies (androidx.test) go on the test classpath.
for a in $t/test-aars/*.aar; do
  unzip -qo "$a" classes.jar -d "$ex/test" && unzip -qo "$ex/test/classes.jar" -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.melderen.sekolahsabatapp
P
