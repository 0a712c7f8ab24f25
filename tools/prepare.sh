#!/bin/sh
# Build step one: Maven puts no aar on a classpath, so each aar is copied ("mvn -Paars initialize")
# and unpacked into target/aars/<artifactId>/, where the pom finds its classes.jar and aapt its res.
set -e
cd "$(dirname "$0")/.."
mvn -q -Paars initialize
for aar in target/aars/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir"
	mkdir -p "$dir"
	unzip -q -o "$aar" -d "$dir"
done
