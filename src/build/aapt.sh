#!/usr/bin/env bash
# Run by exec-maven-plugin (phase generate-sources) after maven-dependency-plugin has copied the
# main-scope AARs to target/aar/*.aar and the test-scope AARs to target/aar-test/*.aar.
# 1. unpacks each AAR beside itself and unzips its classes.jar (+ libs/*.jar) into target/classes
#    (main AARs) or target/test-classes (test AARs, e.g. androidx.test:monitor): that puts them on
#    the compile, test and Robolectric class paths;
# 2. rewrites two aapt2-only spellings in the AARs' res/ that aapt (v1) rejects;
# 3. runs aapt on the app's res + every AAR's res: target/aapt/resources.ap_ and R.java for the
#    app package and every library package (target/generated-sources/r);
# 4. writes com/android/tools/test_config.properties so Robolectric loads that manifest and .ap_.
set -euo pipefail
cd "$(dirname "$0")/../.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "need aapt, unzip, $FRAMEWORK: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
T="${1:-target}"
mkdir -p "$T"; T="$(cd "$T" && pwd)"
mkdir -p $T/classes $T/test-classes $T/aapt $T/generated-sources/r

# 1. unpack; classes onto the class path. Each .aar is deleted once unpacked, so copy-dependencies
#    copies the current set again next build and a version bump leaves no stale AAR behind
#    (stale classes in target/classes still need `mvn clean`).
if ls $T/aar/*.aar >/dev/null 2>&1; then rm -rf $T/aar/*/ $T/aar-test/*/; fi
for a in $T/aar/*.aar $T/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d="${a%.aar}"
  unzip -qo "$a" -d "$d" && rm "$a"
  case "$a" in $T/aar-test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
done

# 2. aapt v1 wants <item type="id" name=".."/> for <id name=".."/> (lifecycle 2.3, savedstate 1.1)
#    and no format= on an android: attr inside declare-styleable (constraintlayout 2.1)
grep -rlE --include='*.xml' '<id name=|<attr format="[^"]*" name="android:' $T/aar/*/res/values* 2>/dev/null |
  xargs -r sed -i -E -e 's/<id name="/<item type="id" name="/g' \
                     -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'

# 3. aapt: app res first (wins), AAR res as overlays; an R class for each library that has resources
res=(); pkgs=()
for d in $T/aar/*/; do
  if [ -d "${d}res" ]; then res+=(-S "${d}res"); fi
  if [ -s "${d}R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J $T/generated-sources/r \
  -F $T/aapt/resources.ap_

# 4. the keys the Android Gradle plugin writes for Robolectric ("includeAndroidResources")
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=vip.xxpay.wxface
PROPS
