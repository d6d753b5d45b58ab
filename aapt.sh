#!/usr/bin/env bash
# Run by the build (generate-sources): puts each AAR's classes on the class path, links the app's
# res with the AARs' res through Debian's aapt (R for the app and each library package, and the
# resources apk), and tells Robolectric where that apk is.
set -euo pipefail
t=target
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"
  unzip -qo "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2> /dev/null || [ $? = 11 ] # 11: no res
  unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' 2> /dev/null
  case "$aar" in *support-compat*) continue ;; esac # its res clash with androidx.core's
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.apk"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/app.apk
android_custom_package=com.melberex.hh2017_App
PROPS
