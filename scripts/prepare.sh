#!/usr/bin/env bash
# Usage: prepare.sh <basedir> [exclusion-folder]
# Android pre-compile steps, run by exec-maven-plugin in generate-sources (after
# dependency:copy-dependencies has put the AARs in target/aars/{main,all}).
#  1. copy src/main/java minus the files listed in build/excluded/*.txt -> target/app-src
#  2. unpack each AAR: classes.jar (+ libs/*.jar) -> target/classes (main AARs) or target/test-classes
#     (test-only AARs); res/ -> fixed up for aapt v1; AndroidManifest package -> list of library packages
#  3. aapt: the app's R.java + one thin R.java per other package that uses R (subclasses of the
#     app's R types) -> target/generated-sources/r; resources apk -> target/resources.ap_
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
cd "$BASE"
T="$BASE/target"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXCLUDES=${2:-$BASE/build/excluded}
SRC="$BASE/src/main/java"
R_PKG=de.brilaro.cewe.cewefotowelt
t0=$(date +%s%N)

# ---- 1. source subset ----------------------------------------------------------
rm -rf "$T/app-src"; mkdir -p "$T/app-src"
(cd "$SRC" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | LC_ALL=C sort) > "$T/all-sources.txt"
: > "$T/excluded-sources.txt"
if [ -d "$EXCLUDES" ]; then
  cat "$EXCLUDES"/*.txt 2>/dev/null | sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e 's/^[[:space:]]*//' -e 's|^\./||' \
    | grep -v '^$' | LC_ALL=C sort -u > "$T/excluded-sources.txt" || true
fi
LC_ALL=C comm -23 "$T/all-sources.txt" "$T/excluded-sources.txt" > "$T/included-sources.txt"
# -p keeps mtimes so maven-compiler-plugin's stale-source check still works
(cd "$SRC" && tr '\n' '\0' < "$T/included-sources.txt" | xargs -0 -r cp -p --parents -t "$T/app-src")
echo "[prepare] sources: $(wc -l < "$T/all-sources.txt") found, $(wc -l < "$T/excluded-sources.txt") excluded, $(wc -l < "$T/included-sources.txt") copied to target/app-src"

# ---- 2. AARs -----------------------------------------------------------------
X="$T/aar-unpacked"; rm -rf "$X"; mkdir -p "$X" "$T/classes" "$T/test-classes"
RES_ARGS=(); PKGS=()
unpack() { # $1 = aar, $2 = class output dir
  local aar=$1 out=$2 name d pkg j
  name=$(basename "$aar" .aar); d="$X/$name"
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # unzip exits 11 when the -x pattern matched nothing: not an error
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  # places 6.x ships resources of a newer toolchain (<font> values) that aapt v1 can't read; the
  # app uses only its non-UI API (and AutocompleteSupportFragment, which then lacks its look)
  case "$name" in com.google.android.libraries.places.*) rm -rf "$d/res";; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # AGP-merged values.xml uses syntax aapt v1 rejects:
    #  <id name="x"/>                          -> <item type="id" name="x"/>
    #  <attr format="float" name="android:y"/> -> <attr name="android:y"/>  (framework attr re-declared in a styleable)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    #  android:x="@id/y" forward references (aapt2 allows them, aapt v1 needs @+id) -> "@+id/y"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && PKGS+=("$pkg")
  return 0
}
shopt -s nullglob
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done
echo "[prepare] AARs: $(ls "$T"/aars/main/*.aar | wc -l) main, $(( $(ls "$T"/aars/all/*.aar | wc -l) - $(ls "$T"/aars/main/*.aar | wc -l) )) test-only; ${#PKGS[@]} packages"

# ---- 3. aapt -----------------------------------------------------------------
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
# The first -S wins; later -S dirs are overlays (hence --auto-add-overlay). The manifest package is
# the application id; the R class goes to the app's code package ($R_PKG).
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package "$R_PKG" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_"
APP_R="$T/generated-sources/r/${R_PKG//.//}/R.java"
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
# Every other package that needs an R: the AARs' packages, and the project's packages whose code
# imports X.R or uses R.<type>.<name> unqualified (unless the tree has its own X/R.java).
PROJECT_R=$(cd "$T/app-src" && python3 - <<'PY'
import os, re
need = set(); own = set()
for root, _, files in os.walk('.'):
    for f in files:
        p = os.path.join(root, f)
        pkg = os.path.dirname(p)[2:].replace('/', '.')
        if f in ('R.java', 'R.kt'): own.add(pkg); continue
        s = open(p, encoding='utf-8', errors='replace').read()
        for m in re.finditer(r'^import\s+([a-z0-9_.]+)\.R(?:\.[a-z]+)?;?\s*$', s, re.M): need.add(m.group(1))
        if re.search(r'(?<![\w.])R\.[a-z]+\.\w', s): need.add(pkg)
print('\n'.join(sorted(need - own)))
PY
)
for pkg in $( { printf '%s\n' "${PKGS[@]}"; echo "$PROJECT_R"; } | grep -v '^$' | grep -vx "$R_PKG" | LC_ALL=C sort -u); do
  dir="$T/generated-sources/r/${pkg//.//}"; mkdir -p "$dir"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $R_PKG.R.$t {}"; done
    echo "}"; } > "$dir/R.java"
done
echo "[prepare] aapt: $(find "$T/generated-sources/r" -name R.java | wc -l) R.java files, $(stat -c %s "$T/resources.ap_") bytes resources.ap_"

# ---- 4. Robolectric build-system config ----------------------------------------------
APP_ID=$(tr '\n' ' ' < src/main/AndroidManifest.xml | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$R_PKG
PROPS
echo "[prepare] done in $(( ($(date +%s%N) - t0) / 1000000 )) ms (application id $APP_ID)"
