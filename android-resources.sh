#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar: their classes go onto the class path
# (main ones into target/classes, test ones into target/test-classes), and aapt compiles the
# app's resources with theirs into R classes and target/resources.ap_ for Robolectric.
set -e
cd target
mkdir -p classes test-classes generated-sources/r
res=() packages=()
for scope in main test; do
  for aar in aar/$scope/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    out=classes; [ $scope = test ] && out=test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    [ $scope = main ] && [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    # androidx.core's R is src/main/java/androidx/core/R.java
    [ $scope = main ] && [ -s "$dir/R.txt" ] && [ "$package" != androidx.core ] && packages+=("$package")
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J generated-sources/r -F resources.ap_
