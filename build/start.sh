#!/usr/bin/env bash
# Starts the app: builds it, starts the stand-in server on 127.0.0.1:8080, runs the starter.
# Usage: build/start.sh [company user password]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
java -cp "target/classes:$(cat target/cp.txt)" standin.ApiServer 8080 > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.company="${1:-}" -Dstart.user="${2:-}" -Dstart.password="${3:-}" | grep -E '^(SCREEN|  |PNG|LOG)|ERROR|FAIL' || true
