#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths (test-scope AARs on the
# test class path only), then links the app's resources with the AARs' res/ through Debian's aapt into R.java
# and target/ipc.ap_, the resource table that Robolectric reads (src/test/resources/.../test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p $target/classes $target/test-classes $target/generated-sources/r
res=() packages=()
for aar in $(find $target/aar -name '*.aar' | sort); do
  dir=${aar%.aar}
  manifest=$dir/AndroidManifest.xml
  [ -f "$manifest" ] || unzip -q -o "$aar" -d "$dir"
  out=$target/classes
  case $dir in */androidx/test/*) out=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $out 2>/dev/null
  done
  [ -s "$dir"/R.txt ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
  # androidx: classes only, easypermissions loads them; the app's resources are the support library's
  case $dir in */aar/androidx/*) continue ;; esac
  [ -d "$dir"/res ] && [ -n "$(ls -A "$dir"/res)" ] && res+=(-S "$dir"/res)
done
extra=$(IFS=:; echo "${packages[*]}")
echo "aapt: generating R for com.jalvofen.ipc and $extra"
aapt package -f -m --auto-add-overlay \
  -J $target/generated-sources/r \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -F $target/ipc.ap_
find $target/generated-sources/r -name R.java | sed 's/^/aapt: generated /'
