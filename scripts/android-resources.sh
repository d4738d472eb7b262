#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path and
# makes R plus the resource APK with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target="${1:-$base/target}"
out="$target/aar-extract"
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.Valrerel.Carry_O
PROPS
