#!/usr/bin/env bash
# Build step (generate-test-resources): the stand-in server's self-signed certificate and the hosts
# file that points the hosts the app names at this machine. Both are settings handed to the test
# JVM (javax.net.ssl.trustStore, jdk.net.hosts.file); the app's code keeps its hosts.
# Usage: scripts/stub-tls.sh <stub dir> <store password> <loopback address of the server>
set -euo pipefail
dir=$1
pass=$2
address=$3
hosts="newsstand.example bucket.example epaper.example www.epaper.example portal.example
       www.newspaper.example shop.example publisher.example"
mkdir -p "$dir"
: > "$dir/hosts"
for host in $hosts; do echo "$address $host" >> "$dir/hosts"; done
if [ ! -f "$dir/keystore.p12" ]; then
  san=$(for host in $hosts; do printf 'dns:%s,' "$host"; done)
  keytool -genkeypair -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass "$pass" \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=newsstand.example" \
    -ext "SAN=${san%,}" -noprompt
fi
