#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs copied to target/aar (and the test-only ones in
# target/aar-test), puts their classes into target/classes (target/test-classes), and links the
# app's resources with theirs into target/resources.ap_, generating the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked generated-sources/r classes test-classes assets
res=()
pkgs=()
for aar in aar/*.aar aar-test/*.aar; do
	name=$(basename "$aar" .aar)
	out=classes
	if [ "${aar%%/*}" = aar-test ]; then
		[ -e "aar/$name.aar" ] && continue
		out=test-classes
	fi
	dir=aar-unpacked/$name
	unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
	done
	rm -f "$out/META-INF/MANIFEST.MF"
	[ "$out" = classes ] && [ -d "$dir/res" ] || continue
	# aapt v1 links against API 29: it knows neither android:windowSplashScreen* nor aapt2's <id/>.
	case $name in core-splashscreen-*) rm -rf "$dir/res/values-v31" ;; esac
	find "$dir/res" -path '*/values*' -name '*.xml' \
		-exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
	res+=(-S "$dir/res")
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	# androidx.fragment.R is committed with the app's sources.
	[ "$pkg" = androidx.fragment ] || pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
	--extra-packages "$extra" -J generated-sources/r -F resources.ap_
# The app's own R.java is committed.
rm generated-sources/r/com/zalvinia/webapp/R.java
