#!/usr/bin/env bash
# Build step run by Maven at generate-sources (pom.xml): unpacks the AARs that
# maven-dependency-plugin copied, makes R and the resource APK with Debian's aapt, and builds the
# native library stand-in (stubs/native-lib.c) for this machine.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
x=$target/aar
rm -rf "$x" "$target/generated-sources/r"
mkdir -p "$x" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native" "$target/tmp"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x/$name"
    out=$target/classes
    case $name in androidx.*) out=$target/test-classes ;; esac
    for jar in "$x/$name"/classes.jar "$x/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' >/dev/null
    done
done
s=com.android.support
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    -S "$x/$s.design/res" -S "$x/$s.appcompat-v7/res" -S "$x/$s.cardview-v7/res" \
    -S "$x/$s.coordinatorlayout/res" -S "$x/$s.recyclerview-v7/res" -S "$x/$s.support-compat/res" \
    -S "$x/$s.transition/res" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat:android.support.transition \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libnative-lib.so" "$base/stubs/native-lib.c"
