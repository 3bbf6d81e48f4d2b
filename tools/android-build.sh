#!/bin/bash
# Android build steps Maven lacks, run from the pom in generate-sources: unpacks the AARs that
# maven-dependency-plugin copied (their jars onto the class path, their res for aapt), makes R and
# target/resources.ap_ with Debian's aapt, writes Robolectric's test_config.properties, and makes
# the key and trust stores of the replacement server in stubs/.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/x/$name
    out=$T/test-classes
    [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 reads neither <id name=..> nor a format on android: attrs, and wants @+id in layouts
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ "$out" = "$T/classes" ] && [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" --extra-packages "$extra"
# aapt also writes a Manifest.java per package; the app has its own
find "$T/generated-sources/r" -name Manifest.java -delete
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.renviren.samirdadablog
PROPS
if [ ! -f "$T/stub-trust.p12" ]; then
    san=$(grep -v '^#' stubs/hosts | awk '{print "dns:" $2}' | paste -sd,)
    keytool -genkeypair -keystore "$T/stub-key.p12" -storepass stubpass -alias stub -keyalg RSA \
        -dname CN=stub -validity 3650 -ext "SAN=$san" 2>/dev/null
    keytool -exportcert -keystore "$T/stub-key.p12" -storepass stubpass -alias stub -file "$T/stub.cer" 2>/dev/null
    keytool -importcert -noprompt -keystore "$T/stub-trust.p12" -storepass stubpass -alias stub \
        -file "$T/stub.cer" 2>/dev/null
fi
