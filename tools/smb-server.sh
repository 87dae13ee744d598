#!/usr/bin/env bash
# A Samba server on loopback for the SMB tests: SMB1 (NT1, which jcifs 1.3.17 speaks) on 127.0.0.1:445,
# one share "share" on DIR/share and the user running this script, password "smbtest".
# usage: smb-server.sh [start|stop] [DIR]     (DIR defaults to /tmp/fm-smbd; start is a no-op when it runs)
# Needs Debian's samba (smbd) and root for port 445.
set -euo pipefail
cmd=${1:-start}; d=${2:-/tmp/fm-smbd}
pid() { cat "$d/run/smbd.pid" 2>/dev/null || true; }
if [ "$cmd" = stop ]; then
  p=$(pid); [ -n "$p" ] && kill "$p" 2>/dev/null || true
  exit 0
fi
mkdir -p "$d"/{share,private,lock,state,cache,run,ncalrpc,log}
exec 9>"$d/start.lock"; flock 9
p=$(pid)
if [ -n "$p" ] && kill -0 "$p" 2>/dev/null; then echo "$d/share"; exit 0; fi
command -v smbd >/dev/null || { echo "smbd not found: apt-get install samba" >&2; exit 1; }
cat > "$d/smb.conf" <<EOF
[global]
  server role = standalone server
  workgroup = WORKGROUP
  netbios name = FMTEST
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = 445
  disable netbios = yes
  server min protocol = NT1
  ntlm auth = yes
  map to guest = never
  passdb backend = tdbsam:$d/private/passdb.tdb
  private dir = $d/private
  lock directory = $d/lock
  state directory = $d/state
  cache directory = $d/cache
  pid directory = $d/run
  ncalrpc dir = $d/ncalrpc
  log file = $d/log/%m.log
  load printers = no
  printing = bsd
  printcap name = /dev/null
  disable spoolss = yes
  usershare path =
[share]
  path = $d/share
  read only = no
  browseable = yes
  guest ok = no
EOF
user=$(id -un)
printf 'smbtest\nsmbtest\n' | smbpasswd -c "$d/smb.conf" -s -a "$user" >/dev/null
smbd -D -s "$d/smb.conf" 9>&-
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && { echo "$d/share"; exit 0; }
  sleep 0.2
done
echo "smbd did not start; see $d/log" >&2; exit 1
