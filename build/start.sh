#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in backend (HostMain) and passes standard input to it: one
# command a line (tap X, type X = text, back, menu, choose X, drawer, scroll, wait N, notif X, follow X,
# submit k=v&k2=v2, network wifi|mobile|none, screen, quit). Run as root from any checkout: the stand-in listens
# on port 443.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ "$(id -u)" != 0 ]; then
    echo "run as root (the stand-in server listens on port 443)" >&2
    exit 1
fi
mvn -q -B -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="$PWD/stubs/server/hosts" \
    -Djavax.net.ssl.trustStore="$PWD/target/stub-server/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -Djavax.net.ssl.trustStoreType=PKCS12 -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
    org.junit.runner.JUnitCore com.talralix.webcast.host.HostMain
