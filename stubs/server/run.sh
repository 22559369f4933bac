#!/usr/bin/env bash
# Starts the stand-in book server (stubs/server/BookServer.java, not the real service) in the
# background on 127.0.0.1 and waits until its port answers.
#   bash stubs/server/run.sh [port]        start (port: $1, else $BOOK_SERVER_PORT, else 8899)
#   bash stubs/server/run.sh stop [port]   stop the server this script started on that port
# Its output (requests, and the login codes it "sends") goes to $TMPDIR/book-server-<port>.log.
set -u
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
cmd=start
if [ "${1:-}" = stop ]; then cmd=stop; shift; fi
port="${1:-${BOOK_SERVER_PORT:-8899}}"
dir="${TMPDIR:-/tmp}"
log="$dir/book-server-$port.log"
pidfile="$dir/book-server-$port.pid"

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }

if [ "$cmd" = stop ]; then
  if [ -f "$pidfile" ]; then
    kill "$(cat "$pidfile")" 2>/dev/null; rm -f "$pidfile"
    for _ in $(seq 1 40); do answers || break; sleep 0.25; done
    echo "book server on port $port stopped"
  fi
  exit 0
fi

if answers; then
  echo "book server: port $port already answers"
  exit 0
fi
nohup java "$here/BookServer.java" "$port" "$here/books.json" >"$log" 2>&1 &
echo $! >"$pidfile"
for _ in $(seq 1 240); do
  if answers; then
    echo "book server: http://127.0.0.1:$port/ (pid $(cat "$pidfile"), log $log)"
    exit 0
  fi
  if ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then break; fi
  sleep 0.25
done
echo "book server did not start; see $log" >&2
cat "$log" >&2
exit 1
