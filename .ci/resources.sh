#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, runs aapt over the app's and the AARs' res,
# and tells Robolectric where the resources and the manifest are.
set -euo pipefail
FRAMEWORK=$1
T=${2:-target}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
args=(-S src/main/res)
pkgs=com.evvirix.journey
for f in $T/aar-files/main/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p $T/aar/$n && unzip -qo "$f" -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/classes
  if [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ]; then args+=(-S $T/aar/$n/res); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
for f in $T/aar-files/test/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar); mkdir -p $T/aar-test/$n && unzip -qo "$f" -d $T/aar-test/$n
  [ -f $T/aar-test/$n/classes.jar ] && unzip -qo $T/aar-test/$n/classes.jar -d $T/test-classes
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
root=$(pwd); TA=$(cd $T && pwd)
{
  echo "android_resource_apk=$TA/resources.ap_"
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.renrivia.guguche"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > $T/test-classes/com/android/tools/test_config.properties
