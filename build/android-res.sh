#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied every AAR
# (transitive too) to target/aars/main/*.aar (compile+runtime scope) and target/aars/test/*.aar (test scope).
#   1. puts each AAR's classes.jar (+ libs/*.jar) content on the classpath (target/classes, target/test-classes)
#   2. writes res/values/public.xml from the hand-written app R.java (pins the app's resource ids)
#   3. runs aapt v1 over app res + all AAR res -> target/resources.ap_ and library R.java files
#   4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASE=$1                      # ${project.basedir}
OUT=$2                       # ${project.build.directory}
FRAMEWORK=$3                 # framework-res.apk (Debian package android-framework-res)
APP_R=$4                     # hand-written R.java of the app package
ANDROID_ALL=$5               # android-all jar (API 35), for the framework resources that framework-res.apk lacks
MANIFEST=$BASE/src/main/AndroidManifest.xml

# ---- 0. unzip each copied .aar into target/aars/<scope>/<groupId.artifactId-version>/
for f in "$OUT"/aars/*/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || [ $? -eq 11 ]
done

# ---- 1. AAR classes -> output dirs (javac, kotlinc and surefire all have these on their classpath)
mkdir -p "$OUT/classes" "$OUT/test-classes"
for scope in main test; do
  dest=$OUT/classes; [ $scope = test ] && dest=$OUT/test-classes
  for f in "$OUT"/aars/$scope/*.aar; do
    for j in "${f%.aar}"/classes.jar "${f%.aar}"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
  done
done

# ---- 2. app res copy + public.xml generated from R.java
WORK=$OUT/android-res
rm -rf "$WORK"; mkdir -p "$WORK"
cp -r "$BASE/src/main/res" "$WORK/app-res"
# real resource names (styles may contain dots; R fields use '_')
{ grep -rhoE '<(style|string|color|dimen|bool|integer|item|attr|declare-styleable|plurals|array|string-array|integer-array)[^>]* name="[^"]+"' "$WORK/app-res" | sed -E 's/.* name="([^"]+)"/\1/'
  find "$WORK/app-res" -type f | sed -E 's#.*/##; s/\..*$//'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$WORK/app-res" || true; } | sed 's#@+id/##'
} | sort -u > "$WORK/names.txt"
mkdir -p "$WORK/app-res/values"
awk '
  FNR==NR { m=$0; gsub(/\./,"_",m); real[m]=$0; next }
  /class [a-z]+ *\{/ { for (i=1;i<=NF;i++) if ($i=="class") { type=$(i+1); sub(/\{.*/,"",type) } }
  match($0, /int +[A-Za-z0-9_]+ *= *0x7[fF][0-9a-fA-F]+/) {
    s=substr($0,RSTART,RLENGTH); sub(/^int +/,"",s); split(s,kv,/ *= */)
    n=kv[1]; if (n in real) n=real[n]; else if (type!="id") next   # pin only what src/main/res defines
    if (type=="id") printf "  <item type=\"id\" name=\"%s\"/>\n", n   # @+id in layouts does not count as defined
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, n, tolower(kv[2])
  }' "$WORK/names.txt" "$APP_R" > "$WORK/public.body"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$WORK/public.body"; echo '</resources>'; } \
  > "$WORK/app-res/values/public.xml"

# ---- 3. aapt over app res + every AAR res
# AAR res is written for aapt2: <macro>, <id name>, format= on android: attrs -> rewrite for aapt v1
find "$OUT"/aars/main -path '*/res/*' -name '*.xml' -print0 | perl "$BASE/build/fix-aar-res.pl"
# aapt2 accepts forward @id/x references, aapt v1 doesn't: declare every id a library mentions in values/
for r in "$OUT"/aars/main/*/res; do
  ids=$(grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$r" | sed -E 's#@\+?id/##' | sort -u || true)
  have=$(cat "$r"/values*/*.xml 2>/dev/null | perl -ne 'print "$1\n" while /<item\b(?=[^>]*type="id")[^>]*name="([^"]+)"/g' | sort -u)
  ids=$(comm -23 <(printf '%s\n' $ids) <(printf '%s\n' $have) | grep . || true)
  [ -z "$ids" ] && continue
  mkdir -p "$r/values"
  { echo '<resources>'; printf '  <item type="id" name="%s"/>\n' $ids; echo '</resources>'; } > "$r/values/zz-aapt1-ids.xml"
done
RES_ARGS=(-S "$WORK/app-res")
for f in "$OUT"/aars/main/*.aar; do
  if [ -d "${f%.aar}/res" ]; then RES_ARGS+=(-S "${f%.aar}/res"); fi
done
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
# a second "android" package with the API 30-35 public framework resources (android:lStar, android:windowSplashScreen*,
# @android:color/system_*) that framework-res.apk (API 29) lacks, at their API 35 ids
bash "$BASE/build/gen-android-extra.sh" "$ANDROID_ALL" "$FRAMEWORK" "$WORK/android-extra"
aapt package -f -x -M "$WORK/android-extra/AndroidManifest.xml" -S "$WORK/android-extra/res" -F "$WORK/android-extra.apk"
mkdir -p "$WORK/r-app"
rc=0
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" -I "$WORK/android-extra.apk" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$WORK/r-app" --output-text-symbols "$WORK" -F "$OUT/resources.ap_" > "$WORK/aapt.log" 2>&1 || rc=$?
# (the two -I "android" packages make aapt print thousands of harmless ResourceType/Package-not-found warnings)
grep -v -e '^ResourceType W' -e 'Package not found for resource #0101' "$WORK/aapt.log" >&2 || true
[ $rc -eq 0 ] || { echo "aapt failed ($rc)" >&2; exit 1; }
# library R classes (like AGP): for each AAR, the symbols its own R.txt lists, with the final ids from aapt's R.txt.
# Non-final fields; the app package is skipped (its R.java is hand-written).
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
LIBS=0
for f in "$OUT"/aars/main/*.aar; do
  d=${f%.aar}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] || continue
  out=$GEN/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; if ($1=="int[]") { v=$0; sub(/^[^{]*/,"",v); val[k]=v } else val[k]=$4; next }
    !(($2" "$3) in val) || (($2" "$3) in seen) { next }
    { seen[$2" "$3]=1; t=$2; if (!(t in types)) { types[t]=1; order[++nt]=t }
      body[t]=body[t] "    public static " $1 " " $3 " = " val[$2" "$3] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i=1;i<=nt;i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$WORK/R.txt" "$d/R.txt" > "$out"
  LIBS=$((LIBS+1))
done

# ---- 4. Robolectric build-system config (read by RobolectricTestRunner from the test classpath)
CFG=$OUT/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(ls "$OUT"/aars/main/*.aar | wc -l) AARs, $LIBS library R classes"
