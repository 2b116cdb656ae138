#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, runs Debian's aapt to
# make R.java and the resource apk, and writes Robolectric's test_config.properties.
set -euo pipefail
shopt -s nullglob
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  rm -rf "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"
done
for d in "$T"/aars/*/;      do for j in "$d"classes.jar "$d"libs/*.jar; do unzip -qo "$j" -d "$T/classes"; done; done
for d in "$T"/test-aars/*/; do for j in "$d"classes.jar "$d"libs/*.jar; do unzip -qo "$j" -d "$T/test-classes"; done; done

# aapt1 refuses an enum/flag <attr> defined in two -S folders (androidx.core beside support-compat):
# keep the first definition and turn later ones into plain references.
python3 - "$T"/aars/*/res <<'PY'
import glob, re, sys
attr = re.compile(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*(?<!/)>(.*?)</attr>', re.S)
seen = set()
for res in sys.argv[1:]:
    for f in sorted(glob.glob(res + '/values*/*.xml')):
        text = open(f, encoding='utf-8').read()
        mine = set()
        def fix(m):
            if '<enum' not in m.group(2) and '<flag' not in m.group(2):
                return m.group(0)
            if m.group(1) in seen:
                return '<attr name="%s"/>' % m.group(1)
            mine.add(m.group(1))
            return m.group(0)
        new = attr.sub(fix, text)
        seen |= mine
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)
PY

# App res first (on a clash the first -S wins), then each AAR's res; every AAR's manifest package
# goes to --extra-packages so that its R class exists.
res=(-S src/main/res)
pkgs=()
for d in "$T"/aars/*/; do
  [ -d "${d}res" ] && res+=(-S "${d}res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
