#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): unpacks the AARs that Maven copied to
# target/aar-files, puts their classes into target/classes (test AARs into target/test-aar-classes),
# then runs Debian's aapt over the app's res and the AARs' res to make R.java for the app and for each
# library package, and target/resources.ap_ that Robolectric loads.
set -euo pipefail
base="$1"; target="$2"
skip="${AAPT_SKIP_AARS:-androidx.*}"
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/aapt"
rm -rf "$target/aars" "$target/classes" "$target/test-aar-classes" "$gen"
mkdir -p "$target/aars" "$target/classes" "$target/test-aar-classes" "$gen"

unpack() { # aar dir
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
extract() { # dir into
  local jars=("$1"/classes.jar "$1"/libs/*.jar)
  for j in "${jars[@]}"; do
    [ -f "$j" ] || continue
    if command -v unzip >/dev/null; then unzip -qqo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; else (cd "$2" && jar xf "$j"); fi
  done
}

res_args=()
for scope in main test; do
  into="$target/classes"; [ "$scope" = test ] && into="$target/test-aar-classes"
  for aar in "$target/aar-files/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    mkdir -p "$dir"
    unpack "$aar" "$dir"
    extract "$dir" "$into"
    [ "$scope" = main ] || continue
    skipped=no
    for glob in $skip; do
      # shellcheck disable=SC2053
      [[ "$name" == $glob ]] && skipped=yes
    done
    if [ "$skipped" = no ] && [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$gen" --output-text-symbols "$target" -F "$target/resources.ap_"

# One R class for each library package, holding that library's symbols with the app's ids.
for dir in "$target"/aars/*/; do
  [ -s "$dir/R.txt" ] || continue
  [ -f "$dir/AndroidManifest.xml" ] || continue
  name=$(basename "$dir")
  for glob in $skip; do [[ "$name" == $glob ]] && continue 2; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != com.norvedex.waxs ] || continue
  out="$gen/${pkg//.//}/R.java"
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; kind[key] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; next }
    { want[$2] = want[$2] " " $3 }
    END {
      print "package " pkg ";"; print "public final class R {"
      for (t in want) {
        print "  public static final class " t " {"
        split(want[t], names, " ")
        for (i in names) if (names[i] != "" && ((t " " names[i]) in val))
          print "    public static " kind[t " " names[i]] " " names[i] " = " val[t " " names[i]] ";"
        print "  }"
      }
      print "}"
    }' "$target/R.txt" "$dir/R.txt" > "$out"
done
echo "android.sh: classes and resources ready"
