#!/usr/bin/env bash
# Run by pom.xml (exec-maven-plugin, phase generate-sources).
#   android-res.sh BASEDIR TARGET_DIR APP_PACKAGE AAPT FRAMEWORK_RES_APK
# Input: TARGET/aar/main/*.aar and TARGET/aar/test/*.aar (copied there by maven-dependency-plugin).
# 1. unzips each AAR into TARGET/aar/<scope>/<name>/, and its classes.jar + libs/*.jar into
#    TARGET/classes (main) or TARGET/test-classes (test): Maven puts no AAR on a class path;
# 2. runs aapt once: R.java for the app package and for every library package (--extra-packages,
#    same ids) into TARGET/generated-sources/r, and the resources APK TARGET/resources.ap_;
# 3. writes TARGET/test-classes/com/android/tools/test_config.properties, which Robolectric reads.
set -euo pipefail
base=$1 target=$2 pkg=$3 aapt=$4 framework=$5

command -v "$aapt" >/dev/null || { echo "android-res.sh: '$aapt' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-res.sh: $framework missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: unzip not found: apt-get install unzip" >&2; exit 1; }

extract() { # SCOPE CLASSES_DIR
  local scope=$1 classes=$2 aar dir jar
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    [ -f "$dir/.done" ] && [ "$dir/.done" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # exit 11 = nothing left after -x (support-v4's classes.jar holds only META-INF)
      unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
    touch "$dir/.done"
  done
}
extract main "$target/classes"
extract test "$target/test-classes"

# the app's res first (it wins), then each library's res as an overlay; package="" of each library
args=(-S "$base/src/main/res")
pkgs=()
for dir in "$target/aar/main"/*/; do
  [ -d "$dir" ] || continue
  [ -d "${dir}res" ] && args+=(-S "${dir}res")
  p=$(sed -n -E 's/.*(^|[[:space:]])package="([^"]+)".*/\2/p' "${dir}AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")

mkdir -p "$target/generated-sources/r"
cmd=("$aapt" package -f -m --auto-add-overlay
     -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}"
     --extra-packages "$extra"
     -J "$target/generated-sources/r" -F "$target/resources.ap_")
printf '%q ' "${cmd[@]}" > "$target/aapt-command.txt"; echo >> "$target/aapt-command.txt"
"${cmd[@]}"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
