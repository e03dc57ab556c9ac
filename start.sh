#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in Dart UI. Commands come from the file given
# as the first argument, or from standard input. See README.md.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  com.kt.solutions.ktprintservice.AppConsole "${1:--}"
