#!/bin/sh
# Compiles the app's resources with Debian's aapt against the aars unpacked by tools/prepare.sh:
# R.java for the app, the library package and each aar (same ids), and the resources apk that
# Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
res=""
for dir in target/aars/*/res; do
	[ -n "$(ls "$dir")" ] && res="$res -S $dir"
done
rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
	--extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:com.rey.material:com.getbase.floatingactionbutton:cat.ereza.customactivityoncrash:com.evnonor.soft.library
