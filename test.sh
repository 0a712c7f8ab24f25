#!/bin/sh
# Builds the app and runs its tests on the phone stand-in (stubs/device/phone).
# Extra arguments go to Maven, e.g. ./test.sh -Dtest=RecoveryUtilsTest
cd "$(dirname "$0")"
[ -d target/aars/appcompat-v7 ] || tools/prepare.sh || exit 1
# The stand-in for the download servers (stubs/server) runs beside the tests on the phone.
exec stubs/device/phone sh -c 'stubs/server/start && exec mvn -q test "$@"' sh "$@"
