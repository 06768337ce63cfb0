#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar/{main,test}: puts their
# classes on the class paths and compiles the resources with Debian's aapt into R.java and the
# resource apk that Robolectric loads.
set -euo pipefail
t=target
res=()
pkgs=()
for scope in main test; do
    for aar in "$t/aar/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        # The test scope copies the main AARs again; those are done already.
        if [ "$scope" = test ] && [ -f "$t/aar/main/$name.aar" ]; then continue; fi
        dir=$t/aar/unpacked/$name
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        out=$t/classes
        if [ "$scope" = test ]; then out=$t/test-classes; fi
        if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'; fi
        # androidx resources clash with the support library's, and nothing here reads them.
        case "$scope/$name" in main/androidx.*|test/*) continue ;; esac
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    done
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
    > "$t/test-classes/com/android/tools/test_config.properties"
