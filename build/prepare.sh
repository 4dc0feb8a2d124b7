#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources):
#  - puts the classes of every unpacked AAR (target/aar/*) into target/classes,
#  - compiles src/main/res with each AAR's res/ through Debian's aapt into R.java files and the
#    resource apk that Robolectric reads (target/test-config/com/android/tools/test_config.properties).
set -euo pipefail
T="$1"
ROOT="$(pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/aapt" "$T/test-config/com/android/tools" "$T/assets"

# 0. The Kotlin compiler plugins, relocated for the plain compiler
K="$T/kotlin-plugins"
for p in kotlin-android-extensions kotlin-parcelize-compiler; do
  [ -f "$K/$p.jar" ] || java -cp "$K/shaded/asm.jar:$K/shaded/asm-commons.jar:$K/shaded/asm-tree.jar" build/Relocate.java "$K/shaded/$p.jar" "$K/$p.jar"
done

# 1. AARs, unpacked once each; their classes (androidx.test:monitor goes on the test class path only)
for a in "$T"/aar-files/*.aar; do
  name="$(basename "$a" .aar)"
  [ -d "$T/aar/$name" ] || { mkdir -p "$T/aar/$name"; unzip -o -q "$a" -d "$T/aar/$name"; }
done
for d in "$T"/aar/*/; do
  name="$(basename "$d")"
  [ "$name" = monitor ] && continue
  stamp="$d/.unpacked2"
  [ -f "$stamp" ] && continue
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -o -q "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]   # 11: nothing left to unpack
  done
  # aapt 1 reads <item type="id"> but not the newer <id name=…/> form
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  touch "$stamp"
done

# 2. Resources
RES_ARGS=(-S "$ROOT/src/main/res")
for r in "$ROOT"/stubs/*/res; do [ -d "$r" ] && RES_ARGS+=(-S "$r"); done
PKGS="com.mirivo.okhttplib:com.just.agentweb:com.lxj.xpopup:com.lxj.xpopupext"
for d in "$T"/aar/*/; do
  [ "$(basename "$d")" = monitor ] && continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  RES_ARGS+=(-S "${d%/}/res")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$PKGS" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.dortavo.zhongzhiedu
PROPS
