#!/usr/bin/env bash
# Makes R and the resource APK with aapt2 from the app's and the AARs' resources, unpacks the AARs'
# classes, writes Robolectric's test_config.properties, and makes the content-server stand-in's
# certificate and trust store (see README).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/flat" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
packages=()
flats=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
    flats+=(-R "$t/flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$t/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" "${flats[@]}" -R "$t/flat/app.zip" \
  --auto-add-overlay -A "$base/src/main/assets" --java "$t/generated-sources/r" \
  --extra-packages "$extra" -o "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ralrodor.name.photo.editor
PROPS
if [ ! -f "$t/stub-trust.p12" ]; then
  hosts="storage.example downloads.example frames.example media.example patterns.example"
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias content -keyalg RSA -dname CN=storage.example -ext "SAN=${san%,}" \
    -storetype PKCS12 -keystore "$t/stub.p12" -storepass changeit -validity 3650 >/dev/null 2>&1
  keytool -exportcert -alias content -keystore "$t/stub.p12" -storepass changeit -file "$t/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias content -file "$t/stub.cer" -storetype PKCS12 \
    -keystore "$t/stub-trust.p12" -storepass changeit >/dev/null 2>&1
fi
