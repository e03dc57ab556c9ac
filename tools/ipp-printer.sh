#!/usr/bin/env bash
# Starts Debian's ippeveprinter (package cups-ipp-utils) as an IPP printer at
# ipp://127.0.0.1:PORT/ipp/print that takes PDF and PWG raster and keeps what it gets in DIR.
# ippeveprinter needs dbus and avahi-daemon: they are started here when they are not running.
# Usage: tools/ipp-printer.sh [PORT] [DIR] [NAME]   (runs in the foreground)
set -eu
port=${1:-8631}
dir=${2:-/tmp/ipp-printer}
name=${3:-KT-Test-Printer}
mkdir -p "$dir" /run/dbus
if ! dbus-send --system --dest=org.freedesktop.DBus --print-reply / org.freedesktop.DBus.GetId >/dev/null 2>&1; then
  rm -f /run/dbus/pid
  dbus-daemon --system --fork
fi
avahi-daemon --check 2>/dev/null || avahi-daemon -D --no-drop-root
exec ippeveprinter -p "$port" -f application/pdf,image/pwg-raster -k -d "$dir" "$name"
