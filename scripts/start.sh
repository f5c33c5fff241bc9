#!/usr/bin/env bash
# Start command: builds the app and the stand-ins, then runs stubs.start.StartApp (the stand-in server
# plus the app in Robolectric from its launcher activity), reading keys and text from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.createActivityContexts=true \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" stubs.start.StartApp
