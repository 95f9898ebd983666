#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for, run at generate-sources: unpacks the AARs
# that dependency:copy-dependencies left in target/aar onto the class paths, and links the app's and
# the AARs' resources with aapt into target/resources.apk, which Robolectric reads. The AARs' R
# classes go to target/r; the app's own R.java is kept by hand, so aapt's is dropped.
set -e
shopt -s nullglob
cd target
rm -rf aar-x r && mkdir -p aar-x classes test-classes r
res=(); packages=()
for a in aar/main/*.aar aar/test/*.aar; do
  x=aar-x/$(basename "$a" .aar)
  out=classes; [[ $a == aar/test/* ]] && out=test-classes
  unzip -qo "$a" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  if [ -d "$x/res" ]; then
    # aapt reads no <id> tags and knows no attribute newer than its framework
    grep -rlE '<id |android:lStar' "$x/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/; /<attr name="android:lStar"\/>/d'
    res+=(-S "$x/res")
  fi
  [ -s "$x/R.txt" ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.apk -J r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -r r/com/cynonex
