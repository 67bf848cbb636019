#!/usr/bin/env bash
# Part of the replacement backend: makes, in the folder given, a key pair and self-signed certificate for the
# hosts the app names (server.p12), a trust store holding that certificate (trust.p12), and a hosts file that
# points those names at this machine. The app's JVM is started with -Djdk.net.hosts.file and the trust store,
# so no named host is ever reached. Nothing machine-specific is committed: this runs at build time.
set -euo pipefail
dir=$1; mkdir -p "$dir"
hosts="www.classhub.example wwwr.classhub.example dev.classhub.example test.classhub.example usa.classhub.example
b.classhub.example live.partnercloud.example live-dev.partnercloud.example school.classhub.example ip.example
www.briretix.cn"
[ -f "$dir/server.p12" ] && [ -f "$dir/trust.p12" ] && [ -f "$dir/hosts" ] && exit 0
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/server.cer"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -keystore "$dir/server.p12" -storetype PKCS12 -storepass backend -keypass backend -alias server \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.classhub.example" -ext "san=${san%,}" >/dev/null 2>&1
keytool -exportcert -keystore "$dir/server.p12" -storepass backend -alias server -file "$dir/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$dir/trust.p12" -storetype PKCS12 -storepass backend -alias server \
  -file "$dir/server.cer" >/dev/null 2>&1
for h in $hosts; do echo "127.0.0.1 $h"; done > "$dir/hosts"
