#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the
# class path, makes R with Debian's aapt and links the resources Robolectric reads,
# and compiles the JNI libraries into target/native.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/../.." && pwd)
cd "$root"

# AAR classes -> target/classes (the compile and test class path)
mkdir -p "$target/classes"
for file in "$target"/aar/*.aar; do
  dir=${file%.aar}
  if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$file")
  fi
done
for aar in "$target"/aar/*/; do
  [ -f "$aar/classes.jar" ] || continue
  stamp="$aar/.unpacked"
  if [ ! -f "$stamp" ] || [ "$aar/classes.jar" -nt "$stamp" ]; then
    (cd "$target/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*')
    touch "$stamp"
  fi
done

# R for the app package and every R package the code and the AARs use
framework=/usr/share/android-framework-res/framework-res.apk
packages=com.dravalor.android.mediabrowser:com.dravalor.android.views:com.dravalor.android.libsendactionreceiver:com.example.udphandshake:com.facebook.android
res=(-S src/main/res)
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
mkdir -p "$target/generated-sources/r" "$target/test-config/com/android/tools"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.dravalor.android.met
PROPS

# JNI libraries
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
build_lib() { # name sources...
  local name=$1; shift
  [ $# -gt 0 ] && [ -f "$1" ] || return 0
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" "$@" -o "$target/native/lib$name.so" -lm -lpthread
}
build_lib mxmath_java src/main/jni/mxmath/*.c
build_lib moviedroid stubs/moviedroid/*.c
