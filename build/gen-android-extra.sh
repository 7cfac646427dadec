#!/usr/bin/env bash
# Writes OUT/AndroidManifest.xml and OUT/res/values/public.xml: a second package named "android" holding the public
# framework resources of API 35 (android-all) that Debian's framework-res.apk (API 29) lacks, at their real ids.
# Called by android-res.sh; android-all is in the local repository by then (provided dependency).
set -euo pipefail
AJ=${1:-$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar}
FW=${2:-/usr/share/android-framework-res/framework-res.apk}
OUT=$3
mkdir -p "$OUT/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$OUT/AndroidManifest.xml"
T=$(mktemp -d)
aapt dump resources "$FW" 2>/dev/null | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\)\/\([A-Za-z0-9_.]*\):.*/\1 \2/p' | sort -u > "$T/fw.txt"
for t in attr color dimen style string integer bool drawable; do
  javap -cp "$AJ" -constants "android.R\$$t" | sed -n "s/.*public static final int \([A-Za-z0-9_]*\) = \(-\?[0-9]*\);/$t \1 \2/p"
done > "$T/api35.txt"
awk 'FNR==NR{n=$2; gsub(/\./,"_",n); have[$1" "n]=1; next} !(($1" "$2) in have)' "$T/fw.txt" "$T/api35.txt" > "$T/missing.txt"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '{ id=sprintf("0x%08x",$3); n=$2
    if ($1=="attr")  printf "  <attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n", n
    if ($1=="color") printf "  <color name=\"%s\">#00000000</color>\n", n
    if ($1=="dimen") printf "  <dimen name=\"%s\">0dp</dimen>\n", n
    if ($1=="bool")  printf "  <bool name=\"%s\">false</bool>\n", n
    if ($1=="string") printf "  <string name=\"%s\">x</string>\n", n
    if ($1=="drawable") printf "  <drawable name=\"%s\">#00000000</drawable>\n", n
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, n, id }' "$T/missing.txt"
  echo '</resources>'; } > "$OUT/res/values/public.xml"
rm -rf "$T"
