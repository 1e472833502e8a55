#!/usr/bin/env bash
# Puts the AARs' classes on the class path, links the Android resources and R with Debian's aapt2,
# and makes the stub servers' TLS key (see README). Called by Maven in generate-sources.
set -euo pipefail
base=$1; target=$2; out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out" "$target/classes" "$target/test-classes"
stamp=$out/.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/pom.xml" "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$stamp" 2>/dev/null)" ]; then
  exit 0
fi

unpack_classes() { # aar, classes dir
  local aar=$1 dest=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || [ $? -eq 11 ]
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$dest" -x "META-INF/MANIFEST.MF" "META-INF/*.SF" "META-INF/*.RSA" "META-INF/*.DSA" \
      'module-info.class' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
  done
  rm -rf "$tmp"
}

rm -rf "$out/flat" "$out/res" "$out/r"; mkdir -p "$out/flat" "$out/res" "$out/r" "$out/assets"
packages=()
links=()
for aar in "$out"/aars-main/*.aar; do
  name=$(basename "$aar" .aar)
  unpack_classes "$aar" "$target/classes"
  unzip -q -o "$aar" 'AndroidManifest.xml' 'res/*' -d "$out/res/$name" 2>/dev/null || [ $? -eq 11 ]
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/res/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$out/res/$name/res" ]; then
    # framework-res.apk (API 29) lacks android:lStar, which androidx.core declares; Compose never reads it.
    find "$out/res/$name/res" -name '*.xml' -path '*values*' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
    aapt2 compile --dir "$out/res/$name/res" -o "$out/flat/$name.flat.zip"
    links+=(-R "$out/flat/$name.flat.zip")
  fi
done
for aar in "$out"/aars-test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$out/aars-main/$(basename "$aar")" ] && continue
  unpack_classes "$aar" "$target/test-classes"
done
aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.flat.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^br\.com\.daltetro\.app$' | paste -sd: -)
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" -o "$out/resources.ap_" \
  --java "$out/r" --extra-packages "$extra" --auto-add-overlay --no-version-vectors -A "$out/assets" \
  "${links[@]}" -R "$out/flat/app.flat.zip"

# TLS key for the stub servers (names in stubs/hosts), and a trust store holding only its certificate.
tls=$out/tls
if [ ! -f "$tls/truststore.p12" ]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=notebook-api.example \
    -ext SAN=dns:notebook-api.example,dns:ledger-sync.example -storetype PKCS12 \
    -keystore "$tls/server.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$tls/server.p12" -storepass changeit -file "$tls/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$tls/stub.cer" -storetype PKCS12 \
    -keystore "$tls/truststore.p12" -storepass changeit >/dev/null 2>&1
fi
touch "$stamp"
