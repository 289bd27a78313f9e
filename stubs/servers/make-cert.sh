#!/usr/bin/env bash
# Build step (generate-test-resources) and runner step: makes the certificate of the stub servers' https hosts
# (target/stub-servers/keystore.p12, used by StubServers' HttpsServer) and a trust store holding it
# (target/stub-servers/truststore.p12, handed to the JVM with -Djavax.net.ssl.trustStore). Not committed.
set -euo pipefail
cd "$(dirname "$0")/../.."
dir=target/stub-servers
pass=stubservers
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/keystore.p12" "$dir/stub.crt"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.caseshop.example" \
  -ext "san=dns:www.caseshop.example,dns:ads.example,dns:shop.example" -ext bc:c -storetype PKCS12 \
  -keystore "$dir/keystore.p12" -storepass "$pass" -keypass "$pass" 2>/dev/null
keytool -exportcert -noprompt -alias stub -keystore "$dir/keystore.p12" -storepass "$pass" -file "$dir/stub.crt" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$dir/stub.crt" -storetype PKCS12 \
  -keystore "$dir/truststore.p12.tmp" -storepass "$pass" 2>/dev/null
mv "$dir/truststore.p12.tmp" "$dir/truststore.p12"
