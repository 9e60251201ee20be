#!/usr/bin/env bash
# Android resource step of `mvn test` (exec-maven-plugin, phase generate-sources), run after
# maven-dependency-plugin:copy-dependencies put the AARs in target/aar/main/*.aar (compile scope)
# and target/aar/test/*.aar (test scope only).
#   1. unzips each AAR (plexus-archiver has no 'aar' unarchiver, so unpack-dependencies can't)
#   2. puts each AAR's classes.jar and libs/*.jar on the class path by unzipping them into
#      target/classes (main) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#   3. links app res + every AAR's res with Debian's aapt against API 29 framework-res.apk into
#      target/resources.apk; R.java for the app package (final ids) into target/generated-sources/aapt
#   4. writes R.java for every AAR package from its R.txt, with the ids of the linked table
#   5. writes com/android/tools/test_config.properties so Robolectric loads that apk
#   (before 3: merges the AAR manifests into target/aapt/AndroidManifest.xml with MergeManifests.java,
#    a small stand-in for Gradle's manifest merger; aapt and Robolectric get that merged manifest)
# usage: android-res.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK
set -euo pipefail
BASE=$1 TARGET=$2 FRAMEWORK=$3
SRC_MANIFEST=$BASE/src/main/AndroidManifest.xml
WORK=$TARGET/aapt
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/resources.apk

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unjar() { # unjar JAR DIR
  mkdir -p "$2"
  unzip -qo "$1" -d "$2"
  rm -f "$2/module-info.class"   # must not sit at the root of a class path directory
}

# AAR res are written for aapt2. Rewrite the aapt2-only forms that aapt (v1) rejects.
aapt1_compat() { # aapt1_compat RES_DIR
  find "$1" -path '*/values*/*.xml' -type f -exec sed -E -i \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  # aapt2 accepts @id/x before (or in another file than) the @+id/x that makes it; aapt needs @+id/
  find "$1" -name '*.xml' -not -path '*/values*/*' -type f -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

# R.java for one library package: its own symbols (R.txt), ids from the app's linked R.txt
gen_lib_r() { # gen_lib_r APP_R_TXT LIB_R_TXT PACKAGE
  local out="$GEN/${3//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$3" '
    NR == FNR { v = $4; if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v) } val[$2 " " $3] = v; next }
    {
      key = $2 " " $3
      if (!(key in val) || (key in done)) next
      done[key] = 1
      if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[key] ";\n"
    }
    END {
      print "package " pkg ";\n\n/** Generated from R.txt by android-res.sh. */\npublic final class R {\n  private R() {}"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]]
      print "}"
    }' "$1" "$2" > "$out"
}

rm -rf "$WORK" "$GEN" "$APK"
mkdir -p "$WORK/aar" "$WORK/symbols" "$GEN" "$TARGET/classes" "$TARGET/test-classes"
MANIFEST=$WORK/AndroidManifest.xml

# 1+2: unpack AARs, class path
for scope in main test; do
  dest=$TARGET/classes; [ $scope = test ] && dest=$TARGET/test-classes
  for a in "$TARGET"/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=$WORK/aar/$scope/$(basename "$a" .aar)
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$dest"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$dest"; done
  done
done

# merged manifest: the libraries' components, meta-data and permissions (Firebase's ComponentDiscoveryService
# registrars, FirebaseInitProvider, com.google.android.gms.version, ...), as Gradle's manifest merger would add them
LIB_MANIFESTS=()
for d in "$WORK"/aar/main/*/; do [ -f "$d/AndroidManifest.xml" ] && LIB_MANIFESTS+=("${d%/}/AndroidManifest.xml"); done
"${JAVA_HOME:+$JAVA_HOME/bin/}java" "$BASE/scripts/MergeManifests.java" "$MANIFEST" "$SRC_MANIFEST" "${LIB_MANIFESTS[@]}"

# 3: link. App res first (first -S wins), then the AARs; --auto-add-overlay lets them add resources.
mkdir -p "$WORK/res-app"
[ -d "$BASE/src/main/res" ] && cp -r "$BASE/src/main/res/." "$WORK/res-app/"
aapt1_compat "$WORK/res-app"
RES_ARGS=(-S "$WORK/res-app")
LIBS=()
for d in "$WORK"/aar/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then aapt1_compat "$d/res"; RES_ARGS+=(-S "$d/res"); fi
  LIBS+=("$d")
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --output-text-symbols "$WORK/symbols" \
  -F "$APK"

# 4: library R classes (two AARs may share a package: their R.txt are joined)
declare -A RTXT=()
for d in "${LIBS[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  if [ -s "$d/R.txt" ]; then RTXT[$pkg]+=" $d/R.txt"
  elif [ ! -e "$d/R.txt" ] && [ -d "$d/res" ]; then RTXT[$pkg]+=" $WORK/symbols/R.txt"  # no R.txt: all symbols
  fi
done
for pkg in "${!RTXT[@]}"; do
  cat ${RTXT[$pkg]} > "$WORK/symbols/$pkg.txt"
  gen_lib_r "$WORK/symbols/R.txt" "$WORK/symbols/$pkg.txt" "$pkg"
done

# 5: Robolectric's build-system API: the linked apk is the app's binary resources
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "android-res: linked $APK; R for $APP_PKG and ${#RTXT[@]} library packages"
