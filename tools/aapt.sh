#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the compile path
# (target/classes), makes R for the app and every library package with Debian's aapt, and writes
# the resource table and test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
mkdir -p $T/aar $T/classes $GEN $T/test-classes/com/android/tools
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
pkgs=()
resargs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && [[ $name != monitor-* ]] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
        s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
        s/\s*<attr name="android:lStar"\s*\/>//g;' {} +
      find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.midu.cpslibrary)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J $GEN -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I $FRAMEWORK -F $T/resources.ap_
R=$GEN/androidx/core/R.java
if [ -f $R ] && ! grep -q ColorStateListItem_android_lStar $R; then
  v=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9x]*\);.*/\1/p' $R | head -1)
  sed -i "0,/int ColorStateListItem_lStar *=/s//int ColorStateListItem_android_lStar = $v;\n        public static final int ColorStateListItem_lStar =/" $R
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obteza.applocker
PROPS
