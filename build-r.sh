#!/bin/sh
# Run by pom.xml before compiling, with the paths of the resolved AARs: puts each AAR's classes
# into target/classes and makes R (for the app and each library) and target/app.apk with aapt.
set -e
t=target
mkdir -p $t/aar $t/classes $t/r
res=""
pkgs=""
for a in "$@"; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.apk --extra-packages "${pkgs#:}"
javac -nowarn -d $t/classes $(find $t/r -name R.java)
