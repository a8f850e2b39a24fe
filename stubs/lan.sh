#!/usr/bin/env bash
# Test LAN stand-in: the phone's network, made of network namespaces so that the device scan never
# reaches a real network. netns "phone" has a bridge at 10.213.57.2/24; each host below lives in
# its own netns, joined to the bridge by a veth made straight between the two namespaces.
# Usage: lan.sh up | down. Needs root and iproute2.
set -eu
hosts="64=3c:ef:8c:00:00:64 65=b4:36:e3:00:00:65 9=02:00:00:00:00:09"  # Dahua, Kbvision, other
if [ "${1:-}" = down ]; then
  for h in $hosts; do ip netns del "cam${h%%=*}" 2>/dev/null || true; done
  ip netns del phone 2>/dev/null || true
  exit 0
fi
ip netns add phone
ip -n phone link set lo up
ip -n phone link add br0 type bridge
ip -n phone addr add 10.213.57.2/24 dev br0
ip -n phone link set br0 up
for h in $hosts; do
  n=${h%%=*}
  ip netns add "cam$n"
  ip link add "v$n" netns phone type veth peer name eth0 netns "cam$n"
  ip -n phone link set "v$n" master br0 up
  ip -n "cam$n" link set eth0 address "${h#*=}"
  ip -n "cam$n" addr add "10.213.57.$n/24" dev eth0
  ip -n "cam$n" link set eth0 up
  ip -n "cam$n" link set lo up
done
