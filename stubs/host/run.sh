#!/bin/sh
# Desktop start: builds and starts the remote-server stand-in (port REMOTE_PORT, default 8099) and
# the desktop host stand-in running the desktop parts (PARTS) in one workbench window, under a new
# Xvfb display when no DISPLAY is given. The host keeps its state (accounts, preferences,
# policy.properties) in HOST_STATE, default ~/.lconn-desktop. Arguments go to the launcher.
set -e
cd "$(dirname "$0")/../.."
PARTS="003_base 006_service 005_launcher 004_bizcard 007_smartcloud 002_lconn"
# stand-in bundles the parts need beyond the host's own; the services example (Host > Services Example...)
STUBS="stubs/socnet stubs/bizcard stubs/browser stubs/personality stubs/json stubs/rcp-ui stubs/openactivities stubs/services-example"
PORT="${REMOTE_PORT:-8099}"
STATE="${HOST_STATE:-$HOME/.lconn-desktop}"

mvn -B -q -pl "stubs/host,stubs/remote-server,$(echo $PARTS $STUBS | tr ' ' ',')" -am package -DskipTests

# HTTPS (the OAuth client asks for it) with a key made for localhost, which the host trusts
mkdir -p "$STATE"
KEYS="$STATE/localhost.p12"
[ -f "$KEYS" ] || keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 365 -dname CN=localhost \
	-ext SAN=dns:localhost -storetype PKCS12 -keystore "$KEYS" -storepass changeit -keypass changeit >/dev/null 2>&1
TLS="-Djavax.net.ssl.keyStore=$KEYS -Djavax.net.ssl.keyStorePassword=changeit -Djavax.net.ssl.keyStoreType=PKCS12"
TLS="$TLS -Djavax.net.ssl.trustStore=$KEYS -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12"
java $TLS -Dremoteserver.tls=true -cp stubs/remote-server/target/classes stubs.remoteserver.RemoteServer "$PORT" &
PIDS=$!
if [ -z "$DISPLAY" ]; then
	n=90
	while [ -e "/tmp/.X$n-lock" ] || [ -e "/tmp/.X11-unix/X$n" ]; do n=$((n + 1)); done
	Xvfb ":$n" -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
	PIDS="$PIDS $!"
	export DISPLAY=":$n"
	echo "desktop host on display $DISPLAY"
fi
trap 'kill $PIDS 2>/dev/null' EXIT INT TERM

BUNDLES=""
for p in $PARTS; do BUNDLES="$BUNDLES:$(ls "$p"/target/"$p"-*.jar | head -1)"; done
for s in $STUBS; do BUNDLES="$BUNDLES:$(ls "$s"/target/stubs-*.jar | head -1)"; done
echo "remote server on https://localhost:$PORT (enter https://localhost:$PORT/activities in Window > Preferences > Connections)"
# 007_smartcloud's login browser reads certificates with the JDK's sun.security classes; the accounts
# manager drops the JDK's cached server answers when an account is saved (sun.net.www.protocol.http).
# GLib's slice allocator aborts the JVM after the embedded browser's cookies are read (an SWT fault
# on WebKitGTK): plain malloc instead.
G_SLICE=always-malloc java $TLS --add-exports java.base/sun.security.util=ALL-UNNAMED --add-exports java.base/sun.security.x509=ALL-UNNAMED \
	--add-exports java.base/sun.net.www.protocol.http=ALL-UNNAMED \
	-Dorg.eclipse.swt.internal.webkitgtk.ignoretlserrors=true -Dhost.state="$STATE" -Dhost.bundles="${BUNDLES#:}" \
	-cp "$(cat stubs/host/target/classpath.txt):stubs/host/target/stubs-host-1.0-SNAPSHOT.jar" \
	stubs.host.HostLauncher "$@"
