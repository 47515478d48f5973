#!/usr/bin/env bash
# Makes R and the resource apk with aapt, and the native stand-ins with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
res=(); [ -d src/main/res ] && res+=(-S src/main/res); [ -d src/main/assets ] && res+=(-A src/main/assets)
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
# Kotlin files in these packages use R unqualified: the same ids under their package
for pkg in app.support.util barcodescanner; do
  aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --custom-package "$pkg"
done
# native stand-ins: stubs/native/<token>.c becomes target/native/lib<token>.so
mkdir -p target/native
jhome=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "target/native/lib$(basename "$c" .c).so" "$c"
done
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=app.parcel\n' \
  "$root" "$root" > target/test-classes/com/android/tools/test_config.properties
