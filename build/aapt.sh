#!/usr/bin/env bash
# Resource step of the Maven build (called by maven-antrun-plugin in generate-sources):
# puts each unpacked AAR's classes on the class path (target/classes), then runs Debian's aapt
# over src/main/res and the AARs' res/ to make R.java for the app's packages and each AAR package,
# and the resource APK that Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$(pwd)/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES="com.pritenor.video.common:com.pritenor.video.core:com.pritenor.video.corevideo:com.pritenor.video.framework:com.pritenor.video.videoplayer"

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=(-S src/main/res)
extra="$APP_PACKAGES"
for f in "$T"/aar/*.aar; do
  aar="${f%.aar}"
  [ "$f" -nt "$aar" ] && rm -rf "$aar" && unzip -qo "$f" -d "$aar"

  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  done
  # androidx.core (WorkManager's) repeats support-compat's font attrs in another format; its classes are enough
  [ -d "$aar/res" ] && [ "${aar##*/}" != androidx.core.core ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && extra="$extra:$pkg"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.pritenor.video
PROPS
