#!/usr/bin/env bash
# Unpacks the AAR dependencies and makes R and resources.ap_ with Debian's aapt (see README).
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aar(-test).
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=$ROOT/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
rm -rf "$T/unpacked"

unpack() { # $1: folder of AARs, $2: where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$dir"
  done
}

unpack "$T/aar-test" "$T/test-classes" >/dev/null
S_ARGS=() PKGS=()
for dir in $(unpack "$T/aar" "$T/classes"); do
  if [ -d "$dir/res" ]; then
    # aapt 1 does not know AAPT2's <id name=...> form.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    S_ARGS+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -S src/main/res "${S_ARGS[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elsavan.battery
PROPS
