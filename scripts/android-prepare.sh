#!/bin/sh
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes on the class path (target/classes), makes R with
# Debian's aapt and writes the config through which Robolectric finds the app's resources. It also makes
# the API stand-in's TLS key and certificate for the hosts of stubs/hosts, and a trust store of that certificate.
set -e
fw=$1
out=$(pwd)/target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=""
pkgs="com.obrefen.jytvplay"
for aar in "$out"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out/classes"; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I "$fw" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
# The app's own com.cyredex.jynews.Manifest holds the permission names aapt would generate.
rm -f "$out/generated-sources/r/com/cyredex/jynews/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CFG
android_resource_apk=$out/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.cyredex.jynews
CFG
san=$(awk '!/^#/ && NF {printf "%sdns:%s", sep, $2; sep=","}' stubs/hosts)
rm -f "$out/stub-tls.p12" "$out/stub-tls.cer" "$out/stub-trust.p12"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$out/stub-tls.p12" -storepass stubpass -keypass stubpass
keytool -exportcert -alias stub -keystore "$out/stub-tls.p12" -storepass stubpass -file "$out/stub-tls.cer"
keytool -importcert -noprompt -alias stub -file "$out/stub-tls.cer" -storetype PKCS12 -keystore "$out/stub-trust.p12" -storepass stubpass
