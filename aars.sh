#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the classes of the AARs that Maven resolved (test-only ones
# into target/test-classes) and makes R and target/resources.ap_ with Debian's aapt.
set -eu
cd "$(dirname "$0")"
IFS=: read -ra main_aars < target/aars-main.txt || true
IFS=: read -ra test_aars < target/aars-test.txt || true
mkdir -p target/aars target/classes target/test-classes target/generated-sources/r
res=() packages=()
for aar in "${test_aars[@]}"; do
  dir=target/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  classes=target/test-classes
  if [[ " ${main_aars[*]} " == *" $aar "* ]]; then
    classes=target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J target/generated-sources/r -F target/resources.ap_
