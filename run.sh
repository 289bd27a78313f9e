#!/usr/bin/env bash
# The start: hosts the app in Robolectric (stubs/device/java/stubs/device/Device.java plays the device) and runs
# the steps in order, printing what shows after each. Usage: bash run.sh [--gallery DIR] [step ...]
#   start <activity class> [key=value ...] | click <id> | item <id> <position> | text <id> <words>
#   back | pick <file> | broadcast <action> [data] | shot <file.png> | link <text> | alarm
#   notification <id> tap|dismiss
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
gallery=""
if [ "${1:-}" = "--gallery" ]; then
  gallery=$(cd "$2" && pwd)
  shift 2
fi
steps=$(mktemp)
trap 'rm -f "$steps"' EXIT
for arg in "$@"; do
  case "$arg" in
    */*) [ -e "$arg" ] || [ -d "$(dirname "$arg")" ] && arg=$(cd "$(dirname "$arg")" && pwd)/$(basename "$arg") ;;
  esac
  printf '%s\n' "$arg" >> "$steps"
done
cd "$here"
if [ ! -f target/test-classes/stubs/device/Device.class ] || [ ! -f target/run.classpath ] \
    || [ -n "$(find pom.xml src stubs build-tools -newer target/run.classpath -type f 2>/dev/null | head -1)" ]; then
  mvn -B -q -DskipTests test-compile >&2
  mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/run.classpath >&2
fi
exec java --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/run.classpath)" \
  -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=target/stub-servers/truststore.p12 -Djavax.net.ssl.trustStorePassword=stubservers \
  -Ddevice.steps="$steps" -Ddevice.gallery="$gallery" \
  stubs.device.Device
