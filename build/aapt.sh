#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt), makes R with aapt
# and points Robolectric at the resulting manifest and resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/unpacked

res_args=() packages=()
unpack() { # aar, classes folder
  local aar=$1 out=$t/unpacked/$(basename "$1" .aar)
  rm -rf "$out"; mkdir -p "$out"; unzip -q -o "$aar" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$out/res" ]; then
    # aapt v1 reads no aapt2-only forms: rewrite them in the unpacked copy.
    find "$out/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    if [ -f "$out/R.txt" ]; then
      mkdir -p "$out/res/values"
      { echo '<resources>'
        awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$out/R.txt"
        echo '</resources>'; } > "$out/res/values/aar_ids.xml"
    fi
    res_args+=(-S "$out/res")
  fi
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && [ -s "$out/R.txt" ]; then
    packages+=("$pkg")
  fi
}
for aar in $t/aar/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" $t/test-classes; done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -A src/main/assets "${res_args[@]}" -I $framework -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"

base=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=rox.smart.filemanager
PROPS
