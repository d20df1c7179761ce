#!/usr/bin/env bash
# ONVIF discovery multicasts to 239.255.255.250; on this machine that traffic stays on loopback,
# where the stand-in IP camera listens. Needs root; harmless when already set.
ip link set lo multicast on 2>/dev/null || true
ip route replace 239.0.0.0/8 dev lo 2>/dev/null || true
