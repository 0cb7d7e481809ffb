#!/usr/bin/env bash
# Starts the hosts the program and its tests use, all on 127.0.0.1: PostgreSQL (database bigmeta),
# Redis, the Kafka broker (stubs' KafkaLauncher) and the HTTP stand-ins of stubs/ (see README).
# Needs the stubs module built (mvn -B -q install -pl stubs -am -DskipTests).
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=${BIGMETA_RUN_DIR:-/tmp/bigmeta-run}
mkdir -p "$RUN"

pg_version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_ctlcluster "$pg_version" main start 2>/dev/null || true
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
su postgres -c "psql -q -c \"ALTER USER postgres PASSWORD 'postgres'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='bigmeta'\"" | grep -q 1 \
  || su postgres -c "createdb bigmeta"

# the lineage library always authenticates (RedisUtils), so Redis gets the password of application.yml
REDIS_PASSWORD=bigmeta-local
if redis-cli -h 127.0.0.1 ping 2>/dev/null | grep -q PONG; then
  redis-cli -h 127.0.0.1 config set requirepass "$REDIS_PASSWORD" >/dev/null
elif ! redis-cli -h 127.0.0.1 -a "$REDIS_PASSWORD" --no-auth-warning ping 2>/dev/null | grep -q PONG; then
  redis-server --bind 127.0.0.1 --port 6379 --dir "$RUN" --requirepass "$REDIS_PASSWORD" --daemonize yes >/dev/null
  for i in $(seq 1 30); do redis-cli -h 127.0.0.1 -a "$REDIS_PASSWORD" --no-auth-warning ping 2>/dev/null | grep -q PONG && break; sleep 1; done
fi

[ -s "$RUN/stubs.cp" ] || mvn -B -q -f stubs/pom.xml dependency:build-classpath -Dmdep.outputFile="$RUN/stubs.cp" >/dev/null

# start_stub NAME PORT CLASS [ARGS...]: runs a class of stubs/ in the background unless the port already answers
start_stub() {
  local name=$1 port=$2; shift 2
  (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && return 0
  nohup java -Dlogback.configurationFile=stubs/logback-stubs.xml -cp "stubs/target/classes:$(cat "$RUN/stubs.cp")" "$@" \
    > "$RUN/$name.log" 2>&1 &
  for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && return 0; sleep 1; done
  echo "$name did not start, see $RUN/$name.log" >&2
  return 1
}
start_stub kafka 9092 com.rallavex.bigmeta.stubs.KafkaLauncher "$RUN/kafka" 9092
start_stub airflow 18080 com.rallavex.bigmeta.stubs.airflow.AirflowServer 18080 bigmeta bigmeta-local-secret admin admin
start_stub bigddg 18081 com.rallavex.bigmeta.stubs.bigddg.BigddgServer 18081 "$RUN/bigddg-files"
start_stub algorithm 18085 com.rallavex.bigmeta.stubs.algorithm.AlgorithmServer 18085
echo "hosts up: postgresql, redis, kafka, airflow, bigddg, algorithm stand-ins"
