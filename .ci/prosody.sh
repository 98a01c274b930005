#!/bin/bash
# The XMPP server for runs and tests here: prosody (Debian package) with a minimal config, VirtualHost "localhost"
# on 127.0.0.1:5222, plain login without TLS, in-band registration (the server replacement creates the accounts),
# offline storage, ping. Data and log under /tmp/yunpian-prosody, emptied at each start.
# Usage: .ci/prosody.sh start|stop
d=/tmp/yunpian-prosody
stop() {
  p=$(cat $d/pid 2>/dev/null) && kill "$p" 2>/dev/null && while kill -0 "$p" 2>/dev/null; do sleep 0.1; done
  rm -f $d/pid
}
case "$1" in
stop) stop ;;
start)
  stop; rm -rf $d; mkdir -p $d/data $d/certs
  # a server of the system's own (the package starts one on install) would hold the port
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && { service prosody stop || prosodyctl stop; } >/dev/null 2>&1
  cat > $d/prosody.cfg.lua <<CFG
run_as_root = true
pidfile = "$d/pid"
data_path = "$d/data"
log = { info = "$d/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "legacyauth", "disco", "ping", "register", "offline", "presence", "message", "iq", "posix" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
registration_throttle_max = 10000
authentication = "internal_plain"
storage = "internal"
VirtualHost "localhost"
CFG
  nohup prosody --config $d/prosody.cfg.lua -F >$d/stdout 2>&1 &
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.2; done
  cat $d/stdout $d/prosody.log; exit 1 ;;
*) echo "usage: $0 start|stop"; exit 2 ;;
esac
