#!/bin/sh
# The start: ./start.sh [ACTIVITY] [key=value,...] — e.g. ./start.sh utils.RebootAlert "message=Reboot now?,rebootType=2"
# Starts the activity (default SplashActivity) in Robolectric on the phone stand-in, prints the
# screen and saves target/screens/ACTIVITY.png (see StartScreen).
cd "$(dirname "$0")"
[ -d target/aars/appcompat-v7 ] || tools/prepare.sh || exit 1
exec stubs/device/phone sh -c 'stubs/server/start && exec mvn "$@"' sh -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false \
	-Dactivity="${1:-SplashActivity}" -Dextras="$2" -Dseconds="${SECONDS_TO_RUN:-5}"
