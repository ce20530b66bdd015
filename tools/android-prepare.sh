#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars. Their classes go on the
# class paths: the androidx.test ones that Robolectric brings into target/test-aar-classes (surefire
# adds it; it would try to load them as tests from target/test-classes), the others into
# target/classes. Their resources go to aapt, which makes R and the resource APK Robolectric reads.
set -euo pipefail
t=target
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
        androidx.test*) dest="$t/test-aar-classes" ;;
        *) dest="$t/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ "$dest" = "$t/classes" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.galrilix.galrilix
PROPS
