#!/bin/bash
# Run by Maven: unpacks the AARs into target/classes, builds the resources and R with aapt, and
# tells Robolectric where they are.
set -e
cd target
rm -rf aars gen && mkdir -p aars gen classes/com/android/tools
res= pkgs=
for aar in aar/*.aar; do
  d=aars/$(basename $aar .aar)
  unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes -x 'META-INF/*'
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
# aapt 1 takes ids only as <item type="id"/>
grep -rl '<id name=' aars | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J gen \
  --extra-packages ${pkgs#:} -F resources.apk
javac -nowarn -d classes $(find gen -name R.java)
printf '%s\n' android_resource_apk=target/resources.apk android_merged_manifest=src/main/AndroidManifest.xml \
  android_merged_assets=src/main/assets android_custom_package=com.lanrario.webplus \
  > classes/com/android/tools/test_config.properties
