#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AAR and apklib dependencies
# that maven-dependency-plugin copied to target/aars, puts their classes on the class paths,
# and runs Debian's aapt over the app's and the libraries' resources to make R and the
# resource apk that Robolectric reads (target/resources.ap_).
set -euo pipefail
BASE="$1"
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# unzip a jar's classes; exit code 11 only says that it holds no META-INF to leave out
unjar() { unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }

main_aars=" $(cd "$T/aars/main" && ls *.aar | tr '\n' ' ') "
res_args=()
packages=()
for aar in "$T"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [[ "$main_aars" == *" $name.aar "* ]]; then dest="$T/classes"; else dest="$T/test-classes"; fi
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$dest"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unjar "$jar" "$dest"
        done
        touch "$dir/.unpacked"
    fi
    [ "$dest" = "$T/classes" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
    # androidx.core repeats support-compat's attributes; its R still comes from --extra-packages
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$name" != androidx.core.core-* ]]; then
        res_args+=(-S "$dir/res")
    fi
done

# the ViewPagerIndicator apklib: sources and res; classes that don't compile against android-all are left out
apk="$T/apklib/viewpagerindicator"
if [ ! -f "$apk/.unpacked" ]; then
    rm -rf "$apk"; mkdir -p "$apk"
    unzip -q -o "$T"/aars/main/com.viewpagerindicator.library-*.apklib -d "$apk"
    rm -f "$apk"/src/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
    touch "$apk/.unpacked"
fi
res_args+=(-S "$apk/res")
packages+=(com.viewpagerindicator)

assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.fenvilio.daydayup$' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.fenvilio.daydayup
PROPS
