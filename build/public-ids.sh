#!/usr/bin/env bash
# Writes <res>/values/public.xml so that aapt gives each resource that res/ defines the id R.java holds.
# Every id of R.java is declared too, since aapt counts @+id/ names as undefined for public entries.
set -eu
rjava=$1; res=$2
out=$res/values/public.xml; tmp=$(mktemp)
mkdir -p "$res/values"
defined() { # type name
  local t=$1 n=$2
  case $t in
    id) return 0 ;;
    anim|drawable|layout|raw|menu|xml|mipmap|animator|interpolator)
      compgen -G "$res/$t*/$n.*" > /dev/null ;;
    style) grep -rqs -e "name=\"$n\"" -e "name=\"${n//_/.}\"" "$res"/values*/ ;;
    color) compgen -G "$res/color*/$n.xml" > /dev/null || grep -rqs "name=\"$n\"" "$res"/values*/ ;;
    *) grep -rqs "name=\"$n\"" "$res"/values*/ ;;
  esac
}
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/public static final class /{t=$5} /public static final int [A-Za-z0-9_]+ = 0x/{gsub(/;/,"",$7); print t, $5, $7}' "$rjava" |
  while read -r t n id; do
    [ "$t" = styleable ] && continue
    defined "$t" "$n" || continue
    name=$n
    if [ "$t" = style ] && ! grep -rqs "name=\"$n\"" "$res"/values*/; then name=${n//_/.}; fi
    [ "$t" = id ] && echo "  <item type=\"id\" name=\"$n\"/>"
    echo "  <public type=\"$t\" name=\"$name\" id=\"$id\"/>"
  done
  echo '</resources>'
} > "$tmp"
mv "$tmp" "$out"
