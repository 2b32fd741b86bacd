#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources). Unpacks the classes of the AARs
# that maven-dependency-plugin copied to target/aars/{main,test}, then compiles
# src/main/res (+ the AARs' res) with Debian's aapt into
#   target/generated-sources/r/**/R.java   (app package + every AAR package)
#   target/res/app-res.ap_                 (resources.arsc + binary xml + manifest + assets,
#                                           handed to Robolectric by test_config.properties)
# It first copies src/main/java, less the files listed in build-excluded.txt (paths below
# src/main/java, one a line, # for comments), to target/src-main, which kotlinc and javac compile.
# usage: build-res.sh <project.basedir> <app package>
set -euo pipefail
BASE=$1; PKG=$2
T=$BASE/target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/src-main"; mkdir -p "$T/src-main"; cp -r "$BASE/src/main/java/." "$T/src-main/"
if [ -f "$BASE/build-excluded.txt" ]; then
  { grep -v '^\s*\(#\|$\)' "$BASE/build-excluded.txt" || true; } | while IFS= read -r f; do rm -f "$T/src-main/$f"; done
fi

rm -rf "$T/aar" "$T/aar-classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/res"
mkdir -p "$T/aar" "$T/aar-classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/res" "$T/classes"

RES_ARGS=(-S "$BASE/src/main/res")
EXTRA_PKGS=()
unpack() {   # $1 = aar file, $2 = dir to put its classes in
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar); d=$T/aar/$name
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  # unzip exits 11 when a jar holds nothing but META-INF (support-v4 28 is such a shell)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]
  done
}
# AARs on the main class path: classes -> target/aar-classes (kotlinc reads them there, see pom)
# and a copy in target/classes (javac and surefire); res -> overlay; package -> extra R
for aar in "$T"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$T/aar-classes"
  d=$T/aar/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && EXTRA_PKGS+=("$p")
  fi
done
cp -r "$T/aar-classes/." "$T/classes/"
# AARs only on the test class path (androidx.test:monitor ...): classes -> target/test-aar-classes,
# which surefire adds (additionalClasspathElements)
for aar in "$T"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$T/test-aar-classes"
done

EXTRA=()
if [ ${#EXTRA_PKGS[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(IFS=:; echo "${EXTRA_PKGS[*]}")")
fi
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  --custom-package "$PKG" "${EXTRA[@]}" \
  -J "$T/generated-sources/r" \
  -F "$T/res/app-res.ap_"
echo "aapt: R.java for $PKG ${EXTRA_PKGS[*]:-}; apk $T/res/app-res.ap_"
