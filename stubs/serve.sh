#!/bin/sh
# Stand-in for the game's file server (a host, not rebuilt here). It builds what the server serves
# from stubs/ into target/stub-server: the stand-in gamepack client.jar, cache.zip, the update
# files and the stand-in JRE zips at JreVersion's URL paths. It makes a self-signed certificate
# (trusted through trust.p12) and a hosts file, which point the launcher's host names at this
# machine, then serves it all on 127.0.0.1:443 (port 443 needs root).
set -e
stubs=$(cd "$(dirname "$0")" && pwd)
out=$(dirname "$stubs")/target/stub-server
rm -rf "$out"
mkdir -p "$out/classes" "$out/www/updates" "$out/jre"

javac -d "$out/classes" "$stubs/gamepack/client/boot/Start.java"
jar cfe "$out/www/client.jar" client.boot.Start -C "$out/classes" .
jar cfM "$out/www/cache.zip" -C "$stubs/files/cache" .
cp "$stubs/files/updates/"* "$out/www/updates/"

# jre URL_PATH ZIP_NAME: a zip holding a folder named like the version's zipName, with no java.exe
jre() {
	mkdir -p "$out/jre/$2" "$out/www/$(dirname "$1")"
	echo "Stand-in JRE $2" > "$out/jre/$2/release"
	(cd "$out/jre" && jar cfM "$out/www/$1" "$2")
}
jre adoptium/temurin8-binaries/releases/download/jdk8u-2023-11-07-04-32-beta/OpenJDK8U-jre_x86-32_windows_hotspot_2023-11-07-04-32.zip jdk8u402-b01-jre
jre adoptium/temurin8-binaries/releases/download/jdk8u492-b09/OpenJDK8U-jre_x64_windows_hotspot_8u492b09.zip jdk8u492-b09-jre
jre "adoptium/temurin11-binaries/releases/download/jdk-11.0.29+7/OpenJDK11U-jre_x86-32_windows_hotspot_11.0.29_7.zip" "jdk-11.0.29+7-jre"
jre "adoptium/temurin11-binaries/releases/download/jdk-11.0.29+7/OpenJDK11U-jre_x64_windows_hotspot_11.0.29_7.zip" "jdk-11.0.29+7-jre"

keytool -genkeypair -keystore "$out/server.p12" -storepass changeit -alias server -keyalg RSA -validity 365 \
	-dname CN=localhost -ext SAN=dns:files.launcher.example,dns:github.com,dns:localhost 2>/dev/null
keytool -exportcert -keystore "$out/server.p12" -storepass changeit -alias server -file "$out/server.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$out/trust.p12" -storepass changeit -alias server -file "$out/server.cer" 2>/dev/null
echo "127.0.0.1 localhost files.launcher.example github.com" > "$out/hosts"

exec java "$stubs/server/FileServer.java" "$out/www" "$out/server.p12" changeit
