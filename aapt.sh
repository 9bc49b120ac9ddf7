#!/bin/sh
# Run by the pom (exec-maven-plugin, generate-resources) after dependency:copy-dependencies has put
# every AAR, direct and transitive, in $T/aar/<scope>/. Needs: apt-get install aapt android-framework-res unzip
set -eu
T=${1:-target}
rm -rf $T/aar-x $T/r
mkdir -p $T/aar-x $T/r $T/classes $T/test-classes
res="-S src/main/res"; pkgs=""; assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
for aar in $T/aar/*/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  # test-scope AARs (Robolectric's androidx.test:monitor) go to test-classes, the app's to classes
  case "$aar" in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  # an app AAR with resources: overlay them, and have aapt write its package's R (its code reads it)
  # (AndroidX's core and the support library's compat hold the same resources: aapt takes one copy of them)
  if [ "$out" = $T/classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    same=""
    for r in $res; do
      if [ "$r" != -S ] && diff -rq "$r" "$d/res" >/dev/null 2>&1; then same=1; fi
    done
    [ -n "$same" ] || res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ -J $T/r ${pkgs:+--extra-packages ${pkgs#:}}
# the app keeps its hand-written R.java: drop aapt's, compile only the libraries' R classes
rm -rf $T/r/com/calrovio/live
find $T/r -name R.java | xargs -r javac -nowarn --release 8 -d $T/classes
