#!/bin/bash
# Plain-Maven Android helpers, run by exec-maven-plugin. AARs are first copied (direct + transitive) by
# maven-dependency-plugin:copy-dependencies (includeTypes=aar) into <build>/aar-files/.
#
#  android-prep.sh classes <project.build.directory>
#     explode each AAR; classes.jar and libs/*.jar go into <build>/classes (for the "android-libs" jar module)
#  android-prep.sh sources <out dir> <project root>
#     copy src/main/java and each stubs/<name>/ (the server replacement stubs/server aside) into <out dir>, less the
#     files that <project root>/not-yet-built.txt lists (first-commit files not in the build yet)
#  android-prep.sh res <project.basedir> <project.build.directory> <app package> <framework res> <res dir> <manifest> [assets dir]
#     <framework res> is aapt's -I: Debian's /usr/share/android-framework-res/framework-res.apk (API 29, package
#     android-framework-res), so the AARs must be of the API-29 era (androidx.core < 1.7: no android:lStar)
#     explode each AAR's res/ (fixing AAPT2-only syntax), run Debian aapt (v1): R.java for the app package and for every
#     AAR package (--extra-packages), resource apk <build>/android/resources.ap_; then write
#     <build>/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
mode=$1; shift
JAR=jar; [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/jar" ] && JAR=$JAVA_HOME/bin/jar
shopt -s nullglob

explode() {  # $1 build dir
  local build=$1 f n d
  mkdir -p "$build/aar"
  # drop AARs that are no longer dependencies (names carry the version)
  for d in "$build"/aar/*/; do
    d=${d%/}; [ -f "$build/aar-files/$(basename "$d").aar" ] || rm -rf "$d"
  done
  for f in "$build"/aar-files/*.aar; do
    n=$(basename "$f" .aar); d=$build/aar/$n
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$f")
      if [ -d "$d/res" ]; then
        # AAPT2-only syntax that aapt v1 rejects: <id name="x"/> -> <item type="id" name="x"/>
        # and <attr format="..." name="android:x"/> inside declare-styleable (aapt v1 reads it as a redefinition).
        # With the API-29 (2020) AndroidX set only the second one occurs (constraintlayout 2.0.4); all are kept, harmless
        find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
        # aapt v1 rejects "@id/x" placed before the "@+id/x" that creates it (AAPT2 accepts): pre-declare every id
        # the AAR's XML files use, except those its values already declare
        ids=$(grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$d/res" --include='*.xml' | sed 's#.*id/##' | sort -u || true)
        known=$(grep -rhoE '<item type="id" name="[^"]*"|<item name="[^"]*" type="id"' "$d/res" --include='*.xml' | sed -E 's#.*name="([^"]*)".*#\1#' | sort -u || true)
        if [ -n "$ids" ]; then
          mkdir -p "$d/res/values"
          { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
            comm -23 <(echo "$ids") <(echo "$known") | sed 's#.*#  <item type="id" name="&"/>#'
            echo '</resources>'; } > "$d/res/values/zz_aapt1_ids.xml"
        fi
      fi
      touch "$d/.done"
    fi
  done
  rm -rf "$build/aar-files"   # copy-dependencies re-copies the current set on the next build
}

case "$mode" in
sources)
  out=$1; root=$2
  rm -rf "$out"; mkdir -p "$out"
  cp -r "$root/src/main/java/." "$out/"
  for d in "$root"/stubs/*/; do [ "$(basename "$d")" = server ] || cp -r "$d." "$out/"; done
  n=0
  while read -r f; do
    f=${f%%#*}; f=${f// /}; [ -n "$f" ] || continue
    rm -f "$out/${f#src/main/java/}"; n=$((n+1))
  done < "$root/not-yet-built.txt"
  echo "android-prep sources: $(find "$out" -name '*.kt' -o -name '*.java' | wc -l) files, $n left out"
  # the tests too, less the test files listed there (tests of parts not in the build yet)
  rm -rf "$out-test"; mkdir -p "$out-test"; cp -r "$root/src/test/java/." "$out-test/"
  while read -r f; do
    f=${f%%#*}; f=${f// /}; if [ "${f#src/test/java/}" != "$f" ]; then rm -f "$out-test/${f#src/test/java/}"; fi
  done < "$root/not-yet-built.txt"
  ;;
classes)
  build=$1; classes=$build/classes
  mkdir -p "$build/aar"; before=$(ls "$build/aar" | sort | md5sum)
  explode "$build"
  if [ "$before" != "$(ls "$build/aar" | sort | md5sum)" ]; then   # AAR set changed: re-flatten from scratch
    rm -rf "$classes"; rm -f "$build"/aar/*/.classes-done
  fi
  mkdir -p "$classes"
  for d in "$build"/aar/*/; do
    d=${d%/}
    [ -f "$d/.classes-done" ] && continue
    [ -f "$d/classes.jar" ] && (cd "$classes" && "$JAR" xf "$d/classes.jar")
    for l in "$d"/libs/*.jar; do (cd "$classes" && "$JAR" xf "$l"); done
    touch "$d/.classes-done"
  done
  rm -f "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class"
  # dagger-android-support 2.23.2 is built against the support library: jetify its names to AndroidX
  [ -d "$classes/dagger/android/support" ] && "${JAR%jar}java" "$(dirname "$0")/Jetify.java" "$classes/dagger/android/support"
  echo "android-prep classes: $(ls "$build"/aar | wc -l) AARs flattened into $classes"
  ;;
res)
  base=$1; build=$2; pkg=$3; fw=$4; res_dir=$5; manifest=$6; assets_dir=${7:-}
  gen=$build/generated-sources/r; out=$build/android
  mkdir -p "$gen" "$out" "$build/test-classes/com/android/tools"
  if [ ! -f "$fw" ]; then
    echo "android-prep: aapt -I file $fw not found (apt-get install android-framework-res)" >&2; exit 1
  fi
  explode "$build"
  args=(-S "$res_dir")
  extra=()
  for d in "$build"/aar/*/; do
    d=${d%/}; has_res=0
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); has_res=1; fi
    if [ $has_res = 1 ] || [ -s "$d/R.txt" ]; then
      p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      [ -n "$p" ] && [ "$p" != "$pkg" ] && extra+=("$p")
    fi
  done
  extra_csv=$( ( [ ${#extra[@]} -gt 0 ] && printf '%s\n' "${extra[@]}" ) | sort -u | paste -sd: - || true)
  assets=(); [ -n "$assets_dir" ] && [ -d "$assets_dir" ] && assets=(-A "$assets_dir")
  cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
       -M "$manifest" -I "$fw" "${args[@]}" "${assets[@]}" -J "$gen" -F "$out/resources.ap_")
  [ -n "$extra_csv" ] && cmd+=(--extra-packages "$extra_csv")
  printf '%q ' "${cmd[@]}" > "$out/aapt-command.txt"; echo >> "$out/aapt-command.txt"
  "${cmd[@]}"
  {
    echo "android_merged_manifest=$manifest"
    echo "android_resource_apk=$out/resources.ap_"
    [ -n "$assets_dir" ] && echo "android_merged_assets=$assets_dir"
    echo "android_custom_package=$pkg"
  } > "$build/test-classes/com/android/tools/test_config.properties"
  [ -n "${NO_TEST_CONFIG:-}" ] && rm -f "$build/test-classes/com/android/tools/test_config.properties"
  echo "android-prep res: R for $pkg + ${#extra[@]} library packages; $out/resources.ap_"
  ;;
*) echo "unknown mode $mode" >&2; exit 2;;
esac
