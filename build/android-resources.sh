#!/usr/bin/env bash
# Unpacks the aar dependencies (classes where javac and surefire see them), then runs Debian's aapt
# once over the app's and the aars' resources: it writes R for every package and target/resources.ap_.
set -euo pipefail
target=target
gen=$target/generated-sources/r
mkdir -p "$gen" $target/classes $target/aar-test-classes $target/test-classes/com/android/tools $target/aar-unpacked
res_args=()
packages=()
for aar in $target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # androidx.test's aars are Robolectric's: their classes go on the test classpath only
    case "$name" in
        monitor-*|espresso-*) unzip -q -o "$dir/classes.jar" -d $target/aar-test-classes -x 'META-INF/*' ;;
        *) unzip -q -o "$dir/classes.jar" -d $target/classes -x 'META-INF/*'
           if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
               res_args+=(-S "$dir/res")
               packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
           fi ;;
    esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" -F $target/resources.ap_
here=$(pwd)
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$target/resources.ap_
android_custom_package=ir.fandoghestan.mahtab
PROPS
