#!/usr/bin/env bash
# Starts the example host (see README): builds, then runs it with the test class path.
# Its settings are passed on as system properties: ./run-example.sh -Dport=8080
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dposthog.host=http://127.0.0.1:9 -Xmx3g "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" io.weldaria.proxy.example.ExampleHostKt
