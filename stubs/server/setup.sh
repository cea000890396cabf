#!/usr/bin/env bash
# Makes the TLS material and hosts file for the stand-in API server (ApiServer.java), in the
# folder given as the only argument (e.g. target/stub-server). Idempotent: existing files are kept.
#   server.p12      PKCS12 key store (password changeit), self-signed cert for both API hosts
#   server.pem      that certificate, PEM (for curl --cacert)
#   truststore.p12  PKCS12 trust store (password changeit) holding the certificate
#   hosts           for -Djdk.net.hosts.file=: both API names (and localhost) -> 127.0.0.1
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: $0 OUTPUT_DIR" >&2; exit 2; }
out=$1
mkdir -p "$out"
pass=changeit

if [ ! -f "$out/server.p12" ] || [ ! -f "$out/truststore.p12" ] || [ ! -f "$out/server.pem" ]; then
  # Key store, certificate and trust store must match, so they are made together.
  rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.pem"
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.maps.example" \
    -ext "SAN=DNS:api.maps.example,DNS:api.offlinemaps.example,DNS:localhost,IP:127.0.0.1" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" -keypass "$pass" 2>/dev/null
  keytool -exportcert -rfc -alias api -keystore "$out/server.p12" -storetype PKCS12 \
    -storepass "$pass" -file "$out/server.pem" 2>/dev/null
  keytool -importcert -noprompt -alias api -file "$out/server.pem" -storetype PKCS12 \
    -keystore "$out/truststore.p12" -storepass "$pass" 2>/dev/null
fi

if [ ! -f "$out/hosts" ]; then
  printf '127.0.0.1 localhost\n127.0.0.1 api.maps.example\n127.0.0.1 api.offlinemaps.example\n' > "$out/hosts"
fi
