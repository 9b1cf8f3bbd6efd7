#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that the dependency plugin
# listed, puts their classes on the class path, runs Debian's aapt over the app's res and theirs
# (making R and the resource apk) and writes the config that tells Robolectric where they are.
# Usage: android.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes" "$target/test-config/com/android/tools"

runtime=$(tr ':' '\n' < "$target/aar-runtime.txt" | grep -v '^$' || true)
all=$(tr ':' '\n' < "$target/aar-test.txt" | grep -v '^$' || true)

# unpack <aar> <classes dir>: the AAR into aars/, its classes into the given dir
unpack() {
  local dir=$aars/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in $runtime; do
  unpack "$aar" "$target/classes"
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# AARs that only the tests bring (androidx.test and the like)
for aar in $all; do
  grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brisalin.client
EOF
