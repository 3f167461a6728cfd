#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies put the
# AARs in target/aar (compile/runtime) and target/aar-test (test). Uses unzip and Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/../.."                      # project basedir
T=${1:-$PWD/target}; FW=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res); pkgs=()
explode() {                                      # $1 = aar, $2 = where its classes go
  local d=${1%.aar}; rm -rf "$d"; mkdir -p "$d" "$2"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  rm -rf "$2/META-INF"
}
for a in "$T"/aar/*.aar; do
  explode "$a" "$T/classes"; d=${a%.aar}
  if [ -d "$d/res" ]; then                       # aapt v1 rejects <id name="x"/>
    sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] || [ -d "$d/res" ] || continue   # no resources: no R class needed
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -d src/main/assets ] && res+=(-A src/main/assets)   # assets go into the .ap_ too
for a in "$T"/aar-test/*.aar; do explode "$a" "$T/test-classes"; done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=jp.co.belnovan.android.watashimove2
PROPS
