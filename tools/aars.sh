#!/bin/sh
# Unpacks each .aar on the classpath that Maven wrote to target/classpath.txt (Maven can compile against none of them),
# then has aapt make R for the app and for each library that has resources, and tells
# Robolectric where the app's manifest and resources are.
set -e
mkdir -p target/aar target/classes target/test-classes/com/android/tools target/generated-sources/r
res=""
packages=""
for aar in $(tr ':' ' ' < target/classpath.txt); do
    case "$aar" in *.aar) ;; *) continue ;; esac
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    case "$dir" in
        *monitor* | *espresso-idling*) classes=target/test-classes ;;
        *) classes=target/classes ;;
    esac
    [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$classes"
    [ ! -d "$dir/res" ] || res="$res -S $dir/res"
    [ ! -s "$dir/R.txt" ] || packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "${packages#:}" -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ru.cydeza.datamosh\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
