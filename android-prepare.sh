#!/usr/bin/env bash
# Build step run by Maven at generate-sources:
# - unpacks each AAR that Maven copied to target/aar and puts its classes.jar into the class
#   output (androidx.test's monitor into the test output);
# - builds the resource apk with Debian's aapt (the app's res and assets, plus the res of the AARs
#   whose R classes their code reads) and writes those AARs' R classes;
# - tells Robolectric where the manifest, resource apk and assets are.
set -euo pipefail
cd "$(dirname "$0")"
target=target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools"
rm -rf "$target/aar-unpacked"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    dest="$target/classes"
    case "$name" in monitor-*|espresso-*) dest="$target/test-classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$dest"
    fi
done

# The AARs whose resources are compiled in; their R classes are generated with the same ids.
res_aars="play-services-basement play-services-base"
res_args=()
packages=()
for name in $res_aars; do
    dir=$(ls -d "$target"/aar-unpacked/"$name"-[0-9]* | head -n 1)
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$target/generated-sources/aapt"
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -F "$target/app.apk" -J "$target/generated-sources/aapt" \
    --extra-packages "$extra"
# The app's own R.java is committed, with every number pinned by res/values/public.xml.
rm -rf "$target/generated-sources/aapt/com/obnenor"

base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/app.apk
android_merged_assets=$base/src/main/assets
android_custom_package=com.obnenor.erqiwu
EOF
