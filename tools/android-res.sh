#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources): android-res.sh <basedir> <build dir>
# Needs Debian packages: aapt android-framework-res unzip
#  1. unpacks the AARs that maven-dependency-plugin copied, and their classes:
#       <build>/aar/main/*.aar (compile/runtime AARs) -> <build>/classes       (compile + test class path)
#       <build>/aar/test/*.aar (test-only AARs)       -> <build>/test-classes  (test class path)
#  2. aapt: R.java for the app package and for every AAR package that has an R.txt,
#     and <build>/resources.ap_ (binary resources + manifest + assets) for Robolectric.
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "android-res.sh: $t missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "android-res.sh: $fw missing: apt-get install -y android-framework-res" >&2; exit 1; }
shopt -s nullglob

unjar() { # <dest dir> <jar>...
  local dest=$1; shift; mkdir -p "$dest"
  for j in "$@"; do unzip -qo "$j" -d "$dest"; done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
for a in "$out"/aar/main/*.aar "$out"/aar/test/*.aar; do
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done
unjar "$out/classes"      "$out"/aar/main/*/classes.jar "$out"/aar/main/*/libs/*.jar
unjar "$out/test-classes" "$out"/aar/test/*/classes.jar "$out"/aar/test/*/libs/*.jar

res=(-S "$base/src/main/res")            # first -S wins on clashes: app before libraries
pkgs=()
for d in "$out"/aar/main/*/; do
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then res+=(-S "${d}res"); fi
  if [ -s "$d/R.txt" ]; then   # the library's classes may read <its package>.R
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

gen=$out/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${res[@]}" "${assets[@]}" ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$out/resources.ap_"
