#!/bin/bash
# Build step run by the pom: puts each AAR's classes on the class path and compiles the app's and
# the AARs' resources with Debian's aapt into R.java and target/app.apk, which Robolectric loads.
set -e
t=$1; shift
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes/com/android/tools"
res=(-S src/main/res) pkgs=
for a in "$@"; do
    d=$t/aar/$(basename "$a" .aar)
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J "$t/generated-sources/r" -F "$t/app.apk"
echo "android_resource_apk=$(realpath "$t/app.apk")" > "$t/classes/com/android/tools/test_config.properties"
