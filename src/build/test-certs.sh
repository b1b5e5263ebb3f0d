#!/usr/bin/env bash
# Self-signed TLS certificate for the HTTPS tests (run by exec-maven-plugin in generate-test-resources):
#   $OUT/server.p12      private key + certificate, SAN = the fake API host names (server side)
#   $OUT/truststore.p12  that certificate only (client side: -Djavax.net.ssl.trustStore)
set -euo pipefail
: "${OUT:?}" "${KEYTOOL:=keytool}" "${STOREPASS:=changeit}"
SAN=${SAN:-dns:app.newsfeed.example,dns:app.news.example,dns:app.newsportal.example,dns:apps.example,dns:tracker.welsara.example,dns:localhost,ip:127.0.0.1}
rm -rf "$OUT"; mkdir -p "$OUT"
{
  "$KEYTOOL" -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=app.newsfeed.example" -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$OUT/server.p12" -storepass "$STOREPASS" -keypass "$STOREPASS"
  "$KEYTOOL" -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storepass "$STOREPASS" \
    -file "$OUT/server.pem"
  "$KEYTOOL" -importcert -noprompt -alias newsfeed-test -file "$OUT/server.pem" \
    -storetype PKCS12 -keystore "$OUT/truststore.p12" -storepass "$STOREPASS"
} > "$OUT/keytool.log" 2>&1 || { cat "$OUT/keytool.log" >&2; exit 1; }
