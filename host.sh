#!/usr/bin/env bash
# Runs the stand-in host: ./host.sh [--example] [RUN_DIR] < script
# Builds first when the stand-ins or the mod are not built yet. RUN_DIR defaults to target/run
# under this script's folder; paths in the commands are relative to the current folder.
set -euo pipefail
dir="$(cd "$(dirname "$0")" && pwd)"
cp="$dir/stubs/target/classes:$dir/mod/target/classes"
if [ "${1:-}" = "--example" ]; then
    cp="$cp:$dir/example/target/classes"
    shift
fi
if [ ! -f "$dir/stubs/target/classpath.txt" ] || [ ! -d "$dir/mod/target/classes" ] || [[ "$cp" == *example* && ! -d "$dir/example/target/classes" ]]; then
    mvn -B -q -f "$dir/pom.xml" install -DskipTests >&2
fi
exec java -cp "$cp:$(cat "$dir/stubs/target/classpath.txt")" standin.Launcher "${1:-$dir/target/run}"
