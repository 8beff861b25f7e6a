#!/usr/bin/env bash
# Compiles and runs the stand-in server (stubs/server) in the foreground on a loopback address (127.0.0.1 unless
# -Dstub.address is given to Maven), ports 80 and 443.
# The test build starts it in the background and stops it when Maven ends.
# Usage: scripts/stub-server.sh <stub dir> <store password> <loopback address>
set -euo pipefail
dir=$1
pass=$2
address=$3
m2=${M2_REPO:-$HOME/.m2/repository}
cp=$m2/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
cp=$cp:$m2/org/apache/pdfbox/pdfbox/2.0.32/pdfbox-2.0.32.jar
cp=$cp:$m2/org/apache/pdfbox/fontbox/2.0.32/fontbox-2.0.32.jar
cp=$cp:$m2/commons-logging/commons-logging/1.2/commons-logging-1.2.jar
rm -rf "$dir/classes"
javac -nowarn -d "$dir/classes" -cp "$cp" $(find stubs/server/src -name '*.java')
exec java -cp "$dir/classes:$cp" -Dstub.data=stubs/server/data -Dstub.keystore="$dir/keystore.p12" \
  -Dstub.storepass="$pass" -Dstub.address="$address" stubserver.Main
