#!/bin/bash
# Unpacks the AAR and apklib dependencies that Maven copied to target/libs, puts the AARs'
# classes on the class path (target/classes) and runs aapt: R.java for the app and each
# library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/apklib
mkdir -p $T/aar $T/apklib $T/classes $T/generated-sources/r
for f in $T/libs/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -q -o "$f" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x "META-INF/*" -d $T/classes 2>/dev/null || true
done
unzip -q -o $T/libs/com.github.chrisbanes.pulltorefresh.library-2.1.1.apklib -d $T/apklib/pulltorefresh
unzip -q -o $T/libs/com.viewpagerindicator.library-2.4.1.apklib -x 'libs/*' -d $T/apklib/viewpagerindicator
# LinearLayout made this method protected after the library was written: keep the override legal
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  $T/apklib/viewpagerindicator/src/com/viewpagerindicator/IcsLinearLayout.java
# the city database (R.raw.city, R.raw.city1) built from its SQL
rm -rf $T/res && mkdir -p $T/res/raw
for db in city city1; do
  python3 -c 'import sqlite3, sys; sqlite3.connect(sys.argv[1]).executescript(open(sys.argv[2], encoding="utf-8").read())' \
    $T/res/raw/$db.db src/main/sql/city.sql
done
res=(-S src/main/res -S $T/res -S $T/apklib/pulltorefresh/res -S $T/apklib/viewpagerindicator/res)
for r in $T/aar/*/res; do [ -d "$r" ] && res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$1" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
