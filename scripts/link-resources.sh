#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to target/aar (their classes go into
# target/classes) and links the app's and the libraries' resources with Debian's aapt,
# making R for the app and for each library package, and target/prineno.ap_ for Robolectric.
set -e
base=$1
target=$2
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"
res=""
pkgs=""
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        res="$res -S $dir/res"
        pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
        pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $res \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/prineno.ap_" \
    --extra-packages "${pkgs#:}"
