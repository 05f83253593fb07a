#!/usr/bin/env bash
# The start: builds the app, runs the backend stand-in (stubs/server) on localhost:8765 and,
# under Robolectric, creates the real Application and launches the manifest's launcher activity
# (activity.BookingActivity), playing the device's part. It prints the texts of the screen it
# reaches and writes PNGs of it to target/screens/.
#   bash tools/start.sh          first launch: the intro
#   bash tools/start.sh Mumbai   picks that city on the intro, then shows the home tab
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.city="${1:-}" \
  | grep -v '^+ aapt\|^\[Robolectric\] WARN\|^Invalid ID'
