#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven copied to target/aars (classes onto the class path,
# res for aapt), runs Debian's aapt (R for the app and every library package, and the resource apk Robolectric
# reads), and makes the portal stand-in's self-signed key, which the tests also trust; the broker's TLS
# listener serves the same key, as PEM.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
  done
  if [ -d "$d/res" ]; then
    sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
[ -f "$t/portal.p12" ] || keytool -genkeypair -alias portal -keyalg RSA -dname CN=www.portal.example \
  -ext SAN=dns:www.portal.example,dns:mqtt.cloud-service.example -validity 3650 -storetype PKCS12 -keystore "$t/portal.p12" \
  -storepass portal -keypass portal
[ -f "$t/portal.pem" ] || openssl pkcs12 -in "$t/portal.p12" -passin pass:portal -nodes -out "$t/portal.pem"
