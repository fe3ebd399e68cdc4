#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin:copy-dependencies has copied every
# (transitive) .aar to target/aars/ (runtime scope) and target/test-aars/ (androidx.test).
#  1. unzips each .aar and explodes its classes.jar (and libs/*.jar) into target/classes, so kotlinc,
#     javac and surefire see them (a module's own output dir is always on those classpaths);
#     test-only AARs go to target/test-classes;
#  2. patches the AARs' res/ for aapt1 (see below);
#  3. runs Debian's aapt (aapt1) over the app's res/ plus every AAR's res/, generating R.java for the
#     app and, via --extra-packages, for every library package, plus a resources apk;
#  4. writes com/android/tools/test_config.properties (Robolectric) into target/test-classes.
set -euo pipefail
cd "${1:-.}"
BASE=$(pwd)
T=target
AARS=$T/aars
GEN=$T/generated-sources/r
OUT=$T/aapt
CLASSES=$T/classes
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

# up to date: R, the resources apk and the unpacked classes are newer than every input
if [ -f "$OUT/resources.ap_" ] && [ -f "$CLASSES/androidx/appcompat/app/AppCompatActivity.class" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$0" "$AARS" "$T/test-aars" -newer "$OUT/resources.ap_" \( -type f -o -name '*.aar' \) 2>/dev/null | grep -v "^$AARS/.*/" | head -1)" ]; then
  echo "aapt.sh: up to date"; exit 0
fi
rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT" "$CLASSES" "$T/test-classes/com/android/tools"

# 1. unzip each .aar into target/(test-)aars/<groupId>.<artifactId>-<version>/
for a in $(find "$AARS" "$T/test-aars" -maxdepth 1 -name '*.aar' 2>/dev/null | sort); do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
  # exit code 11 = some patterns matched nothing (e.g. an AAR without res/ or libs/)
  unzip -qo "$a" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || [ $? -eq 11 ]
done

# 2. aapt1 cannot read three constructs that aapt2-built AARs contain:
#  values: <id name="x"/>                  -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#  values: <attr format="float" name="android:y"/> in a declare-styleable -> no format
#                                             ("Attribute "android:y" has already been defined")
#  layouts etc.: "@id/z" used before "@+id/z" (forward reference) -> "@+id/z"
#                                             ("No resource found that matches the given name")
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
find "$AARS" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -print0 2>/dev/null \
  | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

# classes -> target/classes (main) and target/test-classes (test-only AARs); collect res dirs + packages
res_args=(-S src/main/res)      # app first: the leftmost -S wins
pkgs=()
for d in $(find "$AARS" -mindepth 1 -maxdepth 1 -type d 2>/dev/null | sort); do
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$CLASSES"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # packages whose R the tree already holds (androidx.cardview) keep that one
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [ ! -f "src/main/java/${p//.//}/R.java" ]; then pkgs+=("$p"); fi
  fi
done
for j in $(find "$T/test-aars" -mindepth 2 -name '*.jar' 2>/dev/null | sort); do unzip -qo "$j" -d "$T/test-classes"; done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# 3. aapt
cmd=(aapt package -f -m
     --auto-add-overlay
     --no-version-vectors
     --min-sdk-version 21 --target-sdk-version 29
     -M src/main/AndroidManifest.xml
     -I "$FRAMEWORK"
     "${res_args[@]}")
if [ -d src/main/assets ]; then cmd+=(-A src/main/assets); fi
cmd+=(-J "$GEN" --output-text-symbols "$OUT")
if [ -n "$extra" ]; then cmd+=(--extra-packages "$extra"); fi
cmd+=(-F "$OUT/resources.ap_")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-cmd.txt"; echo >> "$OUT/aapt-cmd.txt"
"${cmd[@]}"

# 4. Robolectric build-system config (binary resources mode only needs android_resource_apk)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$BASE/$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt.sh: resources apk $OUT/resources.ap_, $(( ${#res_args[@]} / 2 )) res dirs, $(echo "$extra" | tr ':' '\n' | grep -c .) library R packages (command: $OUT/aapt-cmd.txt)"
