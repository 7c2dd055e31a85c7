#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class paths, makes R and target/resources.ap_ with aapt, and tells Robolectric where they are.
set -euo pipefail
shopt -s nullglob
framework=$1
base=$(pwd)
cd target/aar
for scope in main test; do
    for a in $scope/*.aar; do
        rm -rf "${a%.aar}" && mkdir -p "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"
    done
done
# unzip exits 11 for a jar that holds nothing but META-INF (support-v4's)
for j in main/*/classes.jar main/*/libs/*.jar; do unzip -qo "$j" -x 'META-INF/*' -d ../classes || [ $? = 11 ]; done
mkdir -p ../test-classes
for j in test/*/classes.jar test/*/libs/*.jar; do unzip -qo "$j" -x 'META-INF/*' -d ../test-classes || [ $? = 11 ]; done
libres=()
for r in main/*/res; do libres+=(-S "target/aar/$r"); done
cd "$base"
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
    -A src/main/assets -I "$framework" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.v7.recyclerview:android.support.constraint:com.lsjwzh.widget.recyclerviewpager \
    -J target/generated-sources/r -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=com.Hit.Me
PROPS
