#!/usr/bin/env bash
# Starts the hosts (bin/hosts.sh) and then the program on 127.0.0.1:8080; builds it first when the jar is missing.
set -euo pipefail
cd "$(dirname "$0")/.."
jar=bigmeta-app/target/bigmeta-app-1.0.0-SNAPSHOT.jar
[ -f "$jar" ] || mvn -B -q install -DskipTests
bin/hosts.sh
exec java -Dmeta_fetcher_ip=http://127.0.0.1:8080 -jar "$jar" "$@"
