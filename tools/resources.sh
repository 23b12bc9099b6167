#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt2, as the Maven build's generate-sources step:
# - unpacks each androidx AAR that the dependency plugin copied to <target>/aar, puts its classes
#   on the class path (main AARs in target/classes, test AARs in target/test-classes);
# - compiles src/main/res and each AAR's res/, links them into <target>/resources.ap_ with the
#   ids of src/main/java/com/dantsu/telmi/R.java (stable ids), and writes the AARs' R classes
#   to <target>/generated-sources/aapt (the app's own R.java is the one kept in the sources);
# - writes com/android/tools/test_config.properties, through which Robolectric finds the APK.
# Usage: resources.sh <target directory> <android jar holding resources.arsc>
set -euo pipefail

target=$1
android_jar=$2
project=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aapt
generated=$target/generated-sources/aapt

rm -rf "$work" "$generated" "$target/resources.ap_"
mkdir -p "$work" "$generated" "$target/classes" "$target/test-classes/com/android/tools"

libraries=()
packages=()
for scope in main test; do
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$work/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        classes=$target/classes
        [ "$scope" = test ] && classes=$target/test-classes
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
        fi
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
            libraries+=(-R "$dir/res.zip")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# R.java's numbers become stable ids: "public static int name = 0x..." inside "class type".
# A style written Theme_Telmi in R.java is the resource Theme.Telmi.
awk '
    /public static final class [a-z]+ \{/ { type = $5 }
    /public static int [A-Za-z0-9_]+ = 0x/ {
        name = $4
        if (type == "style" && name ~ /^Theme_/) gsub(/_/, ".", name)
        value = $6; sub(/;$/, "", value)
        print "com.dantsu.telmi:" type "/" name " = " value
    }
' "$project/src/main/java/com/dantsu/telmi/R.java" > "$work/stable-ids.txt"

aapt2 compile --dir "$project/src/main/res" -o "$work/app.zip"
aapt2 link -I "$android_jar" \
    --manifest "$project/src/main/AndroidManifest.xml" \
    "${libraries[@]}" -R "$work/app.zip" --auto-add-overlay \
    --stable-ids "$work/stable-ids.txt" \
    --java "$generated" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -o "$target/resources.ap_" 2>&1 | grep -v "Unknown chunk type '200'" || true
[ -f "$target/resources.ap_" ] || { echo "aapt2 link failed" >&2; exit 1; }
rm -f "$generated/com/dantsu/telmi/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_custom_package=com.dantsu.telmi
EOF
