#!/usr/bin/env bash
# Unpacks the AARs (their classes into target/classes, as an APK carries them), makes R.java (the app's and each AAR's package) and target/resources.ap_ with Debian's aapt,
# and the test_config.properties that tells Robolectric where the app's resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/test-config/com/android/tools"
# AARs that only the tests need (Robolectric's androidx.test): classes only, for the test class path.
for f in "$T"/aar-files-test/*.aar; do
  [ -f "$T/aar-files/$(basename "$f")" ] && continue
  mkdir -p "$T/test-aar-classes"; unzip -q -o -p "$f" classes.jar > "$T/tmp.jar"
  unzip -q -o "$T/tmp.jar" -d "$T/test-aar-classes" -x 'META-INF/*'; rm -f "$T/tmp.jar"
done
res_args=(); pkgs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d" "$T/classes"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  fi
done
for d in "$T"/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # com.google.android.play.corecommon.R is committed in src/main/java; aapt does not make it again.
  [ -n "$p" ] && [ "$p" != com.google.android.play.corecommon ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" -I "$FW" -F "$T/resources.ap_"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.peltanex.usby4
PROPS
