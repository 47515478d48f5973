#!/usr/bin/env bash
# Links the files that are in the build so far (build/*.list, paths under src/main/java, one a
# line, a folder for all its files) into target/staged, and makes R and the resource apk with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
rm -rf target/staged && mkdir -p target/staged target/generated-sources/r target/test-classes/com/android/tools
cat build/*.list | sed 's/#.*//' | while read -r entry; do
  [ -n "$entry" ] || continue
  (cd src/main/java && find "$entry" -type f) | while read -r f; do
    mkdir -p "target/staged/$(dirname "$f")"
    ln -sf "$root/src/main/java/$f" "target/staged/$f"
  done
done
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
