#!/usr/bin/env bash
# Run by exec-maven-plugin (phase generate-test-resources): a self-signed server key/cert whose SANs
# list the hostnames in stubs/hosts, and a trust store holding that cert (for -Djavax.net.ssl.trustStore).
set -euo pipefail
cd "$(dirname "$0")/../.."
KEYTOOL="${JAVA_BIN:+$JAVA_BIN/}keytool"
D="${1:-target}/test-tls"
[ -f $D/truststore.p12 ] && exit 0
mkdir -p $D && rm -f $D/*
kt() { "$KEYTOOL" "$@" >>$D/keytool.log 2>&1 || { cat $D/keytool.log >&2; exit 1; }; }
kt -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=pay.example -ext SAN=$(sed -n 's/^127.0.0.1[[:space:]]*//p' stubs/hosts | tr -s ' \t' '\n' | sed 's/^/dns:/' | paste -sd, -),ip:127.0.0.1 \
  -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
kt -exportcert -alias server -keystore $D/server.p12 -storepass changeit -rfc -file $D/server.pem
kt -importcert -noprompt -alias server -file $D/server.pem \
  -keystore $D/truststore.p12 -storetype PKCS12 -storepass changeit
