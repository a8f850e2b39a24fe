#!/usr/bin/env bash
# Build step that Maven runs before compiling: unpacks the AARs that Maven copied to target/aar
# (classes into target/classes), links the app's resources with theirs through Debian's aapt
# (R classes, target/ddnsfree.ap_ for Robolectric) and makes the backend stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD t=$PWD/target
res=() pkgs=()
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qq -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
  -A src/main/assets -S src/main/res "${res[@]}" -J "$t/generated-sources/r" -F "$t/ddnsfree.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/ddnsfree.ap_" \
  "$base/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
if [ ! -f "$t/trust.p12" ]; then
  keytool -genkeypair -keystore "$t/backend.p12" -storepass changeit -alias backend -keyalg RSA \
    -dname CN=backend.example -ext SAN=dns:backend.example,dns:ddnsfree.example -validity 3650
  keytool -exportcert -keystore "$t/backend.p12" -storepass changeit -alias backend -file "$t/backend.crt"
  keytool -importcert -noprompt -keystore "$t/trust.p12" -storepass changeit -alias backend -file "$t/backend.crt"
fi
