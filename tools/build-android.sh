#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) with cwd = project basedir.
# Inputs : target/aars-main.txt, target/aars-test.txt (':'-separated .aar paths from dependency:build-classpath)
# Outputs: AAR classes -> target/classes (main) / target/test-classes (test)
#          target/generated-sources/aapt/**/R.java (app package + every library package)
#          target/app.ap_ (binary resources + manifest) and
#          target/test-classes/com/android/tools/test_config.properties for Robolectric
#          target/native/libpjsua2.so: the empty stand-in of the SIP engine's native library (stubs/native)
set -euo pipefail
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

RES_ARGS=(-S src/main/res)
PKGS=()
unpack() {  # $1 = list file, $2 = where classes go, $3 = main|test
  [ -s "$1" ] || return 0
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do   # file has no trailing newline
    [ -n "$aar" ] || continue
    d="$T/aar/$3/$(basename "$aar" .aar)"
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
    echo "$d"
  done
}
mapfile -t MAIN_DIRS < <(unpack "$T/aars-main.txt" "$T/classes" main)
unpack "$T/aars-test.txt" "$T/test-classes" test > /dev/null
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# aapt v1 vs aapt2-era AAR resources: <id name=".."/> -> <item type="id" .../>, and no format= on android: attrs
# inside declare-styleable (constraintlayout 2.x) -- aapt2 accepts both, aapt 1 errors out.
for d in "${MAIN_DIRS[@]}"; do
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
done
# aapt2 accepts @id/x references whose id is declared nowhere else; aapt 1 needs them declared: collect them.
mkdir -p "$T/aar/ids/res/values"
{ echo '<resources>'
  find "${MAIN_DIRS[@]}" src/main/res -path '*/res/*' -name '*.xml' -exec cat {} + \
    | { grep -o '"@id/[A-Za-z0-9_.]*"' || true; } | sort -u | sed -E 's#"@id/([^"]*)"#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/aar/ids/res/values/ids.xml"
for d in "${MAIN_DIRS[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
ASSET_ARGS=(); [ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)
RES_ARGS+=(-S "$T/aar/ids/res")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/aapt" \
  -F "$T/app.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.belrovio.hotel
PROPS
echo "build-android.sh: $(echo "${MAIN_DIRS[@]}" | wc -w) main AARs, R packages: com.belrovio.hotel:$EXTRA"

# MyApp loads the native library "pjsua2"; the stand-in engine is Java (stubs/java), so an empty library serves.
mkdir -p "$T/native"
gcc -shared -fPIC -o "$T/native/libpjsua2.so" stubs/native/pjsua2.c
