#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (needs apt packages: aapt android-framework-res unzip).
#  1. dependency:copy left the AARs as target/aar/*.aar (main) and target/test-aar/*.aar (test only):
#     unpack each to target/<dir>/<name>/ and its classes.jar into target/classes or target/test-classes.
#  2. aapt (v1) links app + library resources into target/app.ap_ and writes R.java for the app and
#     for every library that has resources (R.txt not empty).
#  3. tell Robolectric where the resources are: target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target

unpack() {  # $1: dir of *.aar  $2: class output dir
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    rm -rf "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
    unzip -qo "${f%.aar}/classes.jar" -d "$2"
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/test-aar" "$t/test-classes"

res=() pkgs=()
for d in "$t"/aar/*/; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 fails on <id name="x"/> ("Found tag id where item is expected")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/app.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
EOF
