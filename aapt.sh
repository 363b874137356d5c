#!/usr/bin/env bash
# Build step run by the pom: unzips the AARs that Maven copied, patches their res for Debian's aapt 1,
# makes R and target/resources.ap_ with aapt, puts the AARs' classes on the class paths and writes
# Robolectric's test_config.properties.
set -euo pipefail
base=$1 out=$2
fw=/usr/share/android-framework-res/framework-res.apk
res=(-S "$base/src/main/res") pkgs=()
for scope in main test; do
  classes=$out/classes; [ $scope = test ] && classes=$out/test-classes
  mkdir -p "$classes"
  for d in "$out"/aar/$scope/*/; do
    d=${d%/}
    if [ ! -f "$d/.done" ]; then
      unzip -qo "$d"/*.aar -d "$d"
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
      touch "$d/.done"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes"; done
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
gen=$out/generated-sources/r
mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}" \
  -A "$base/src/main/assets" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
