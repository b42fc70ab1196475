#!/bin/sh
# Unpacks the AAR dependencies that Maven copied into target/aar/<scope>/, puts their classes on
# the class path and runs Debian's aapt for R and the resource apk.
# Usage: build-resources.sh <project dir> <build dir>
set -e
base="$1"
target="$2"
aars="$target/aar"
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"
res_args=""
packages=""
for scope_dir in "$aars"/*/; do
    scope=$(basename "$scope_dir")
    if [ "$scope" = "test" ]; then classes="$target/aar-test-classes"; else classes="$target/classes"; fi
    for aar in "$scope_dir"*.aar; do
        [ -f "$aar" ] || continue
        dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
        [ "$scope" = "test" ] && continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args="$res_args -S $dir/res"
        fi
        if [ -s "$dir/R.txt" ]; then
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            packages="$packages${packages:+:}$package"
        fi
    done
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
