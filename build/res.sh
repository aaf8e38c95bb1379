#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that target/aar holds, puts their classes in
# target/classes, and links the app's res/ with theirs through Debian's aapt into R.java
# (target/generated-sources/r) and the resource apk that Robolectric loads.
set -eu
t=$PWD/target
rm -rf "$t/aar-x"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=
for aar in "$t"/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    [ ! -f "$d/classes.jar" ] || (cd "$t/classes" && jar xf "$d/classes.jar")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    [ -d "$d/res" ] || continue
    # aapt v1 reads neither <id name=.../>, a format on android: attrs, nor forward @id/ refs.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M src/main/AndroidManifest.xml \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lormeto.catholichymn\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
