#!/bin/bash
# Unpacks the AARs onto the class paths and makes R and the resource table with Debian's aapt.
set -e
t=$1

for d in aar:classes test-aar:test-classes; do
  for a in $t/${d%:*}/*.aar; do
    [ -e "$a" ] || continue
    x=${a%.aar}; mkdir -p $x $t/${d#*:}
    unzip -qo $a -d $x
    [ -f $x/classes.jar ] && unzip -qo $x/classes.jar -d $t/${d#*:} -x 'META-INF/*'
  done
done
res=(); pk=()
for x in $t/aar/*/; do
  if [ -d $x/res ] && [ -n "$(ls $x/res)" ]; then
    res+=(-S $x/res)
    pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml | head -1))
  fi
done
mkdir -p $t/generated-sources/r src/main/assets
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages $(IFS=:; echo "${pk[*]}") -F $t/resources.ap_
# the first commit holds com.valnetec.yunpian.app.Manifest: keep aapt's copy away from javac
find $t/generated-sources/r -name Manifest.java -delete
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.valnetec.yunpian.app
P
