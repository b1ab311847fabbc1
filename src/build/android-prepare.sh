#!/bin/sh
# Turns the AARs and the apklib that maven-dependency-plugin copied into target/aars/{main,test}
# into something a plain JVM build can use, then runs Debian's aapt.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}   $3 = ${java.home}
set -eu
BASE=$1
T=$2
JAR=$3/bin/jar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# 1. explode every AAR into target/aar/{main,test}/<name>/ and its classes.jar (+ libs/*.jar)
#    into target/classes (main scope) or target/test-classes (test scope);
#    an apklib's src/ goes beside R.java, so it is compiled with the app.
explode() { # $1 = dir holding *.aar, *.apklib   $2 = where the classes go
  mkdir -p "$2"
  for a in "$1"/*.aar "$1"/*.apklib; do
    [ -e "$a" ] || continue
    d="$T/aar/$(basename "$1")/$(basename "$a" | sed 's/\.[a-z]*$//')"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$a")
    if [ -d "$d/src" ]; then # an apklib: its libs/ hold an old support-v4, left out
      mkdir -p "$T/generated-sources/r"; cp -r "$d/src/." "$T/generated-sources/r/"
      # ViewPagerIndicator 2.4.1 hides a method that LinearLayout made protected later (API 29+)
      f="$T/generated-sources/r/com/viewpagerindicator/IcsLinearLayout.java"
      if [ -f "$f" ]; then sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$f"; fi
      continue
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$2" && "$JAR" xf "$j"); fi
    done
  done
}
explode "$T/aars/main" "$T/classes"
explode "$T/aars/test" "$T/test-classes"

# 2. aapt: the app's res first (wins), then each library's res as an overlay;
#    R.java for the app and for every library package (--extra-packages).
SRES=""; PKGS=""
for d in "$T"/aar/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ]; then SRES="$SRES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then PKGS="$PKGS${PKGS:+:}$p"; fi
done
mkdir -p "$T/generated-sources/r"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" $SRES \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  -F "$T/resources.ap_" \
  -J "$T/generated-sources/r" \
  --extra-packages "$PKGS"
# the app keeps its own com.pelvitra.app.Manifest (aapt writes one for the declared permission)
rm -f "$T/generated-sources/r/com/pelvitra/app/Manifest.java"

# 3. tell Robolectric where the compiled resources are (binary resources mode)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pelvitra.app
PROPS
