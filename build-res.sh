#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path (test-only ones into
# target/test-classes), compiles the resources with Debian's aapt into target/resources.ap_,
# writes R for the app and for every library package, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/classes" "$T/ex" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/ex/rtxt" "$T/generated-sources/r"
res=()
for aar in "$T"/aar/all/*.aar; do
  n=$(basename "$aar" .aar); d=$T/ex/$n
  unzip -qo "$aar" -d "$d"
  out=$T/classes; [ -f "$T/aar/main/$n.aar" ] || out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 refuses <id/>, formats on android: attributes in styleables and forward @id references.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
  fi
  if [ -f "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    cat "$d/R.txt" >> "$T/ex/rtxt/$pkg"
  fi
done
# ML Kit's own barcode classes stay off the class path: stubs/ holds the replacement.
rm -rf "$T/classes/com/google/mlkit"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$T/generated-sources/r" --output-text-symbols "$T" -F "$T/resources.ap_"
# Each library's R holds its own symbols with the values of the app's merged R.txt.
for f in "$T"/ex/rtxt/*; do
  pkg=$(basename "$f"); dir=$T/generated-sources/r/${pkg//.//}
  [ "$pkg" = com.quavivel.projectscan ] && continue
  mkdir -p "$dir"
  sort -u "$f" | awk -v pkg="$pkg" '
    function val(l) { sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", l); return l }
    NR == FNR { v[$2 " " $3] = val($0); next }
    { k = $2 " " $3; s = (k in v) ? v[k] : val($0)
      body[$2] = body[$2] "public static final " $1 " " $3 " = " s ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (t in body) print "public static final class " t " {\n" body[t] "}"
      print "}" }' "$T/R.txt" - > "$dir/R.java"
done
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quavivel.projectscan
PROPS
