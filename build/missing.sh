#!/usr/bin/env bash
# Summarises a Maven compile log (default target/compile.log): missing classes/packages and who uses them.
log=${1:-target/compile.log}
grep -A3 "cannot find symbol\|does not exist" "$log" | grep -oE "(symbol: +(class|variable|method) [A-Za-z0-9_]+|package [a-zA-Z0-9_.]+ does not exist)" | sort | uniq -c | sort -rn
