#!/bin/bash
# Run by the pom at generate-sources: unpacks the AARs that copy-dependencies put in $1/aars,
# puts their classes on the class paths, links the app's and the libraries' res/ with Debian's
# aapt into com.soltevex.pocketteam.R and $1/resources.ap_, gives each library an R that reads
# the app's, and tells Robolectric where the manifest and resources are.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")" && pwd)
app=com.soltevex.pocketteam
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools" "$out/tmp"
res=()
libs=()
for f in "$out"/aars/*.aar; do
  name=$(basename "$f" .aar)
  d=$out/aar/$name
  unzip -q -o "$f" -d "$d"
  case $name in
    monitor-*|espresso-*) classes=$out/test-classes ;;
    *) classes=$out/classes ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  [ -d "$d/res" ] || continue
  # aapt 1 can't read some aapt2-era forms: rewrite them
  rm -rf "$d"/res/values-v3[1-9]* "$d"/res/*-v3[1-9]
  find "$d/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
    s/(<attr name="android:[^"]*") format="[^"]*"/$1/g;
    s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
    s/<dimen name=("[^"]*")>(-?[0-9.]+%)<\/dimen>/<item name=$1 type="dimen" format="fraction">$2<\/item>/g;'
  find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
  res+=(-S "$d/res")
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
  libs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --custom-package "$app" -F "$out/resources.ap_"
r=$out/generated-sources/r/${app//.//}/R.java
# AttrIds holds 0x7f0300a4 for CircleView's circleColor, but aapt 1 numbers attrs 0x7f01…, and no
# public.xml can move them: give that id to circleColor in the compiled layouts that use it.
from=$(perl -ne 'print $1 if /int circleColor=0x([0-9a-f]+);/' "$r")
rm -rf "$out/pin"; mkdir -p "$out/pin"
for f in $(grep -l 'app:circleColor' "$base"/src/main/res/layout*/*.xml); do
  e=res/$(basename "$(dirname "$f")")/$(basename "$f")
  (cd "$out/pin" && unzip -q -o "$out/resources.ap_" "$e" && perl -0777 -e '
    my ($f, $from, $to) = ($ARGV[0], hex $ARGV[1], hex $ARGV[2]);
    open my $h, "<:raw", $f or die; my $d = <$h>; close $h;
    # chunks after the file header; only the resource map (type 0x0180) holds attribute ids
    for (my $o = unpack("v", substr($d, 2, 2)); $o < length $d; $o += unpack("V", substr($d, $o + 4, 4))) {
      my ($t, $hs, $cs) = unpack("vvV", substr($d, $o, 8));
      next unless $t == 0x0180;
      for (my $i = $o + $hs; $i < $o + $cs; $i += 4) {
        substr($d, $i, 4) = pack("V", $to) if unpack("V", substr($d, $i, 4)) == $from;
      }
    }
    open $h, ">:raw", $f or die; print $h $d; close $h;' "$e" "$from" 7f0300a4 \
    && aapt remove "$out/resources.ap_" "$e" >/dev/null && aapt add "$out/resources.ap_" "$e" >/dev/null)
done
perl -pi -e 's/public static final class/public static class/' "$r"
types=$(perl -ne 'print "$1\n" if /public static class (\w+)/' "$r")
for pkg in $(printf '%s\n' "${libs[@]}" | sort -u); do
  [ "$pkg" = "$app" ] && continue
  dir=$out/generated-sources/r/${pkg//.//}
  mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done
    echo "}"
  } > "$dir/R.java"
done
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app
EOF
