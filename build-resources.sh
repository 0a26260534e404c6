#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied to
# target/aar (and the test-only ones in target/aar-test) on the class path, then has aapt make R and the resource package
# from the app's resources and the AARs' resources.
# Usage: build-resources.sh FRAMEWORK_RES_APK
set -eu
cd "$(dirname "$0")"
framework=$1
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aar-unpacked"

res_args=(-S src/main/res)
packages=()
unpack() { # AAR_DIR CLASSES_DIR
    local aar name dir
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        [[ -e $aar && ( $1 == "$out/aar" || ! -e $out/aar/$name.aar ) ]] || continue
        dir=$out/aar-unpacked/$name
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$2"
        if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack "$out/aar" "$out/classes"
unpack "$out/aar-test" "$out/test-classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
