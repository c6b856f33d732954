#!/bin/sh
# Puts the Android AARs that Maven copied into target/dependency to use, as Maven itself can't:
#   aar.sh classes  unpacks each AAR's classes.jar into target/classes (the stubs module);
#   aar.sh res      runs Debian's aapt over the module's res/ and every AAR's res/, making R for
#                   the module's package and each AAR package, and the resource APK Robolectric loads.
set -e
mode=$1
rm -rf target/aar && mkdir -p target/aar target/classes
extra=""
sflags=""
for aar in target/dependency/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "target/aar/$name"
  if [ "$mode" = classes ]; then
    [ -f "target/aar/$name/classes.jar" ] && unzip -qo "target/aar/$name/classes.jar" -d target/classes
  else
    [ -d "target/aar/$name/res" ] && sflags="$sflags -S target/aar/$name/res"
    if [ -s "target/aar/$name/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar/$name/AndroidManifest.xml")
      extra="$extra:$pkg"
    fi
  fi
done
[ "$mode" = classes ] && exit 0
rm -rf target/gen && mkdir -p target/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $sflags \
  ${extra:+--extra-packages ${extra#:}} -I /usr/share/android-framework-res/framework-res.apk \
  -J target/gen -F target/resources.ap_
javac -nowarn -d target/classes $(find target/gen -name R.java)
