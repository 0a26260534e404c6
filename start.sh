#!/usr/bin/env bash
# Starts the JPS student app against the school's server stand-in (stubs/school_server.py on
# localhost:8080), with Robolectric as the phone, and acts as a user. Each argument is a step:
#   type:VIEW_ID=TEXT      types TEXT into that view
#   click:VIEW_ID          clicks that view (or the dialog button with that word, e.g. click:Yes)
#   back                   presses Back
# After each step it prints the screen; the app's log goes to target/app.log.
set -eu
cd "$(dirname "$0")"
mkdir -p target
python3 stubs/school_server.py 8080 > target/school_server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null && break
    sleep 0.2
done
IFS='|'
mvn -B -q -Dstyle.color=never test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$*" 2> target/app.log \
    || { tail -n 40 target/app.log; exit 1; }
