#!/usr/bin/env bash
# Builds the resource APK Robolectric loads, library R classes, and Robolectric's test_config.properties.
#   $1 = app module dir, $2 = sources dir (src/main), $3 = output dir (target/android),
#   $4 = generated R sources dir, $5 = test output dir (target/test-classes)
# Uses Debian's aapt v1 (apt-get install aapt android-framework-res).
set -euo pipefail
APP=$(cd "$1" && pwd); SRC=$(cd "$2" && pwd); OUT=$(realpath -m "$3"); GEN=$(realpath -m "$4"); TESTCLASSES=$(realpath -m "$5")
AARS=$APP/.android/aars
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[[ -f $FW ]] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
stamp=$( (cat "$0" "$APP/.android/stamp"; find "$SRC/res" "$SRC/AndroidManifest.xml" -type f -print0 | sort -z | xargs -0 cat) | sha1sum | cut -c1-40)
if [[ -f $OUT/stamp && $(cat "$OUT/stamp") == "$stamp" && -f $TESTCLASSES/com/android/tools/test_config.properties ]]; then
  echo "android-res: up to date"; exit 0; fi
t0=$(date +%s)
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/libres" "$OUT/gen" "$GEN" "$TESTCLASSES/com/android/tools"

# 1. library res dirs, in the order tools/android-deps.sh listed them (main first, then test AARs).
resargs=(-S "$SRC/res")
while read -r g a v; do
  d=$AARS/${g}__$a
  [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]] || continue
  # aapt v1 fixes: "<id name=x/>" is aapt2-only syntax -> "<item type="id" name=x/>".
  #   Dirs for API 30+ (-v30, -v31, ...) use platform attrs the API 29 framework-res lacks: dropped.
  r=$OUT/libres/${g}__$a; cp -r "$d/res" "$r"
  find "$r" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  #   <declare-styleable> entries naming post-API-29 platform attrs (android:lStar) are removed; the
  #   library R field for them is still generated below (see gen_lib_r).
  find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:(lStar)"[[:space:]]*/>##g' {} +
  resargs+=(-S "$r")
done < <(cat "$APP/.android/aars-main.txt" "$APP/.android/aars-test.txt")

# 2. manifest for tests: the app's, plus androidx.activity.ComponentActivity (what ui-test-manifest
#    would merge in; createComposeRule() launches it) and the tests' HostActivity. No manifest merger here.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n        <activity android:name="com.taltalia.app.HostActivity" android:exported="true" />\n    </application>#' \
  "$SRC/AndroidManifest.xml" > "$OUT/AndroidManifest.xml"

# 3. aapt v1 link against the API 29 framework.
aapt package -f --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" -I "$FW" "${resargs[@]}" \
  -F "$OUT/resources.ap_" -J "$OUT/gen" --output-text-symbols "$OUT" 2> "$OUT/aapt.log" || {
  cat "$OUT/aapt.log" >&2; exit 1; }

# 4. library R classes (AAR classes.jar has none): for each library package, the symbols its R.txt
#    lists, with the ids aapt just assigned (R.txt of the whole table). Non-final, like AGP's.
gen_lib_r() { # pkg, lib R.txt files...
  local pkg=$1; shift
  mkdir -p "$GEN/${pkg//.//}"
  sort -u "$@" | awk -v pkg="$pkg" -v all="$OUT/R.txt" -v warn="$OUT/r-warnings.txt" '
    BEGIN { while ((getline l < all) > 0) { split(l, f, " "); k = f[2] " " f[3]; v = l; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v } }
    { t = $2; n = $3; k = t " " n; arr = ($1 == "int[]")
      if (k in val) v = val[k]
      else if (arr) { v = "{ }"; print pkg ".R." t "." n " missing, empty" >> warn }
      else { alt = n; sub(/_android_/, "_", alt); v = ((t " " alt) in val) ? val[t " " alt] : "0"
             print pkg ".R." t "." n " missing, using " v >> warn }
      if (!(t in seen)) { seen[t] = 1; types[++nt] = t }
      body[t] = body[t] "    public static " (arr ? "int[] " : "int ") n " = " v ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= nt; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
          print "}" }' > "$GEN/${pkg//.//}/R.java"
}
declare -A libr
for d in "$AARS"/*/; do
  [[ -s $d/R.txt && -f $d/AndroidManifest.xml ]] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  libr[$pkg]+="$d/R.txt "
done
for pkg in "${!libr[@]}"; do gen_lib_r "$pkg" ${libr[$pkg]}; done

# 5. the app's R.java is checked in (fixed ids, pinned by res/values/public.xml): fail if aapt disagrees.
appr=$(find "$SRC/java" -name R.java -path "*/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$SRC/AndroidManifest.xml" | head -1 | tr . /)/R.java")
if [[ -n $appr ]]; then
  awk '/static final class/ { t = $5 } /public static int [A-Za-z0-9_]+ = [0-9]+;/ { n = $4; v = $6; sub(/;/, "", v); printf "%s %s 0x%08x\n", t, n, v }' "$appr" | sort > "$OUT/app-r-checked-in.txt"
  awk '$1 == "int" { print $2, $3, $4 }' "$OUT/R.txt" | sort > "$OUT/app-r-aapt.txt"
  bad=$(join -j1 <(awk '{print $1"/"$2, $3}' "$OUT/app-r-checked-in.txt") <(awk '{print $1"/"$2, $3}' "$OUT/app-r-aapt.txt") | awk '$2 != $3')
  missing=$(join -v1 <(awk '{print $1"/"$2}' "$OUT/app-r-checked-in.txt") <(awk '{print $1"/"$2}' "$OUT/app-r-aapt.txt"))
  if [[ -n $bad$missing ]]; then echo "android-res: checked-in $appr disagrees with aapt (fix res/values/public.xml): $bad $missing" >&2; exit 1; fi
fi

# 6. Robolectric reads this from the test class path (binary resources mode).
cat > "$TESTCLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$SRC/AndroidManifest.xml" | head -1)
PROPS
echo "$stamp" > "$OUT/stamp"
echo "android-res: $(( $(date +%s) - t0 ))s, ${#libr[@]} library R classes, $(cat "$OUT/r-warnings.txt" 2>/dev/null | wc -l) symbols absent from the table (see $OUT/r-warnings.txt)"
