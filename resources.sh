#!/usr/bin/env bash
# Run by pom.xml in generate-sources, after the AARs are copied into target/aar: puts their
# classes on the class path, makes the library R classes and the resource apk with Debian's
# aapt, and points Robolectric at that apk and the manifest.
set -euo pipefail
t=target cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $cap/res) packages=com.getcapacitor.android
for file in $t/aar/main/*.aar; do
  aar=${file%.aar}
  unzip -qo "$file" -d "$aar"
  unzip -qo "$aar/classes.jar" -d $t/classes
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")
  [ -d "$aar/res" ] || continue
  res+=(-S "$aar/res")
  # Debian's aapt rejects <id name="x"/> in values.
  sed -i 's/<id name=/<item type="id" name=/' "$aar"/res/values/values.xml 2>/dev/null || true
done
for file in $t/aar/test/*.aar; do
  unzip -qo "$file" classes.jar -d "${file%.aar}"
  unzip -qo "${file%.aar}/classes.jar" -d $t/test-classes
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$packages" -A src/main/assets -A $cap/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
# The app's own R is the first commit's, with its ids.
rm -r $t/generated-sources/r/ru/cylatra/app
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.cylatra.app
END
