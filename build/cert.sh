#!/usr/bin/env bash
# Makes the stand-in backend's self-signed certificate (server key store) and a trust store holding it,
# under target/stub-server; the JVMs that run the app trust it through -Djavax.net.ssl.trustStore.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stub-server
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
hosts=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/server/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.webcast.example" \
    -ext "SAN=$hosts" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/stub.cer"
keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit
