#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and the resource table with Debian's aapt.
# Run by the build (generate-sources) as: prepare-android.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$out/generated-sources/r
res=$out/aar-res
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$gen" "$res"

unpack() { # aar, class folder: classes.jar and libs/*.jar unzipped into the folder
    local tmp
    tmp=$(mktemp -d)
    unzip -q -o "$1" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$tmp"
}

packages=()
sources=()
for aar in "$out"/aar/main/*.aar; do
    tmp=$(unpack "$aar" "$out/classes")
    if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
        name=$(basename "$aar" .aar)
        rm -rf "${res:?}/$name"
        mv "$tmp/res" "$res/$name"
        # Debian's aapt knows API 29: drop lStar (API 31) and write <id> as an id item.
        find "$res/$name" -name '*.xml' -exec sed -i -E \
            -e '/<attr name="android:lStar"\s*\/>/d' \
            -e 's/ android:lStar="[^"]*"//g' \
            -e 's/<id name="([^"]+)"\s*\/>/<item name="\1" type="id"\/>/g' {} +
        sources+=(-S "$res/$name")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n1)")
    fi
    rm -rf "$tmp"
done
for aar in "$out"/aar/all/*.aar; do
    [ -f "$out/aar/main/$(basename "$aar")" ] && continue
    tmp=$(unpack "$aar" "$out/test-classes")
    rm -rf "$tmp"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${sources[@]}" \
    --extra-packages "$extra" -I "$framework" -F "$out/resources.ap_"

# Robolectric reads the manifest, resources and package from here.
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.alrovo.cashbox
PROPS
