/*
 * Exercises Utils under Robolectric: posting JSON over HTTPS to local servers, the per-event
 * data-point filter, JSON comparison, lenient conversion, email checks and the flags that gate
 * logging. The HTTPS test makes a self-signed localhost certificate with keytool and serves it
 * from a JDK HttpsServer. It installs the same TLS context as HttpsURLConnection's default socket
 * factory and puts the earlier factory back afterwards. The logging flags are static, so the last
 * test resets them in finally.
 */
package com.kochava.android.tracker;

import static com.kochava.android.tracker.Constants.DataPoint.DEVICE;
import static com.kochava.android.tracker.Constants.DataPoint.INSTALL_REFERRER;
import static com.kochava.android.tracker.Constants.DataPoint.LOCATION;
import static com.kochava.android.tracker.Constants.DataPoint.OS_VERSION;
import static com.kochava.android.tracker.Constants.DataPoint.USER_AGENT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** A TLS context that serves and trusts a certificate for localhost, made by keytool for this run. */
	private static SSLContext selfSignedContext(File folder) throws Exception {
		final File store = new File(folder, "localhost.p12");
		// keytool from the running JDK writes a PKCS12 store with an RSA key pair and a
		// certificate valid for one day whose subject alternative name is localhost, so hostname
		// checks against localhost pass.
		final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret",
				"-keypass", "secret").start();
		// A nonzero exit means no usable store, so the test fails here rather than later at load.
		assertEquals(0, keytool.waitFor());

		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try( InputStream in = new FileInputStream(store) ) {
			keyStore.load(in, "secret".toCharArray());
		}
		final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "secret".toCharArray());
		final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store feeds the key and the trust managers, so one context both presents the
		// certificate as server and accepts it as client.
		trust.init(keyStore);
		final SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return sslContext;
	}

	@Test
	public void postsJsonOverHttps() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final File folder = Files.createTempDirectory("https").toFile();
		final SSLContext sslContext = selfSignedContext(folder);
		final AtomicReference<String> seen = new AtomicReference<>();

		// Port 0 lets the system choose a free port, read back later through getAddress.
		final HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		// Records the body, Content-Type and User-Agent the client sent, then replies with JSON
		// split over two lines, which the client must still read whole.
		server.createContext("/init", exchange -> {
			seen.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "|"
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "|" + exchange.getRequestHeaders().getFirst("User-Agent"));
			final byte[] reply = "{\"msg\":\n[\"ok\"]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.createContext("/fail", exchange -> {
			// A 500 with no body (length -1), which postJsonPayloadString is expected to turn into
			// an IOException.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		// The default factory is static, so the earlier one is kept and restored in finally for
		// other tests.
		final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		try {
			final String host = "localhost:" + server.getAddress().getPort();
			final JSONObject reply = Utils.postJsonPayloadJsonObject(context, Utils.buildNetworkPath(host, "/init", true), "{\"a\":1}");

			assertTrue(Utils.isEqual(new JSONObject("{\"msg\":[\"ok\"]}"), reply));
			assertEquals("{\"a\":1}|application/json; charset=UTF-8|" + Utils.getUserAgent(context), seen.get());
			assertThrows(IOException.class, () -> Utils.postJsonPayloadString(context, Utils.buildNetworkPath(host, "/fail", true), "{}"));

			// A failed post closes its connection: the server reads the request and then the end of the stream.
			try( ServerSocket listener = sslContext.getServerSocketFactory().createServerSocket(0) ) {
				// The post runs on its own thread because accept and the client's request would
				// block each other; assertThrows inside the task records whether the client raised
				// IOException.
				final FutureTask<Void> post = new FutureTask<>(() -> assertThrows(IOException.class, () -> Utils.postJsonPayloadString(context, Utils.buildNetworkPath("localhost:" + listener.getLocalPort(), "/fail", true), "{}")), null);
				new Thread(post).start();
				try( Socket socket = listener.accept() ) {
					// The 500 reply with a five-byte body goes out before anything is read, so the
					// client fails while the server still holds the socket.
					socket.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 5\r\n\r\nerror".getBytes(StandardCharsets.UTF_8));
					// readAllBytes returns only at end of stream, which comes only when the client
					// closes the connection; the ten-second timeout makes a connection left open
					// fail instead of hang.
					socket.setSoTimeout(10000);
					assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("POST /fail"));
				}
				// The client's own assertion fails the test through get.
				post.get();
			}
			// A blank host is expected to fall back to the built-in default host.
			assertEquals("https://control.tracker-service.example/init", Utils.buildNetworkPath(" ", "/init", true));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(previous);
			server.stop(0);
			// The keystore goes first because File.delete removes only empty folders.
			new File(folder, "localhost.p12").delete();
			folder.delete();
		}
	}

	@Test
	public void payloadListDropsBlacklistedAndAddsOnlyAllowedWhitelisted() {
		final Constants.DataPoint[] blackList = {USER_AGENT};
		final Constants.DataPoint[] blackListExtra = {DEVICE};

		// INITIAL keeps its primary order minus blacklisted USER_AGENT and extra-blacklisted
		// DEVICE, giving INSTALL_REFERRER and OS_VERSION; from the whitelist, OS_VERSION still
		// appears once and LOCATION, the event's only whitelistable point, is appended.
		assertArrayEquals(new Constants.DataPoint[]{INSTALL_REFERRER, OS_VERSION, LOCATION},
				Utils.getDataPayloadList(Constants.Event.INITIAL, blackList, blackListExtra, new Constants.DataPoint[]{USER_AGENT, OS_VERSION, LOCATION}));
		// For SESSION, INSTALL_REFERRER is not whitelistable and null is skipped, so only
		// USER_AGENT joins DEVICE and OS_VERSION.
		assertArrayEquals(new Constants.DataPoint[]{DEVICE, OS_VERSION, USER_AGENT},
				Utils.getDataPayloadList(Constants.Event.SESSION, new Constants.DataPoint[0], new Constants.DataPoint[0], new Constants.DataPoint[]{INSTALL_REFERRER, USER_AGENT, null}));
	}

	@Test
	public void jsonComparisonIgnoresArrayOrderButCountsRepeats() throws Exception {
		// Arrays match when each element occurs the same number of times in any order, so [1,1,2]
		// and [1,2,2] differ; an Integer and a Double of equal value also differ.
		assertTrue(Utils.isEqual(new JSONArray("[1,2,2]"), new JSONArray("[2,1,2]")));
		assertFalse(Utils.isEqual(new JSONArray("[1,1,2]"), new JSONArray("[1,2,2]")));
		assertFalse(Utils.isEqual((Object) 1, (Object) 1.0));
		assertTrue(Utils.isEqual(new JSONObject("{\"a\":{\"b\":[true,\"x\"]}}"), new JSONObject("{\"a\":{\"b\":[\"x\",true]}}")));
		assertFalse(Utils.isEqual(new JSONObject("{\"a\":{\"b\":1}}"), new JSONObject("{\"a\":{\"c\":1}}")));
	}

	@Test
	public void lenientConversion() throws Exception {
		// A double truncates and an integer string parses, but "7.5" gives null; booleans accept
		// only true or false in any case; optString rejects a number but returns a JSON array's
		// text.
		assertEquals(Integer.valueOf(7), Utils.optInteger(7.9));
		assertEquals(Integer.valueOf(30), Utils.optInteger("30"));
		assertNull(Utils.optInteger("7.5"));
		assertEquals(Boolean.TRUE, Utils.optBoolean("TRUE"));
		assertEquals(Boolean.FALSE, Utils.optBoolean("False"));
		assertNull(Utils.optBoolean("yes"));
		assertNull(Utils.optString(5));
		assertEquals("[1]", Utils.optString(new JSONArray().put(1)));

		final Map<String, String> map = new HashMap<>();
		map.put("a", "1");
		map.put(null, "2");
		map.put("c", null);
		// Entries with a null key or a null value are expected to be left out of the object.
		assertTrue(Utils.isEqual(Utils.convertMapToJsonObject(map), (Object) new JSONObject().put("a", "1")));

		final Map<String, Object> mixed = new HashMap<>();
		mixed.put("a", 1);
		// One value that is not a string makes the whole map null.
		assertNull(Utils.optMapStringString(mixed));
	}

	@Test
	public void emailValidation() {
		assertTrue(Utils.isEmailValid("first.last@mail.example.org"));
		// An address whose domain has no dot is expected to be rejected.
		assertFalse(Utils.isEmailValid("first.last@localhost"));
	}

	@Test
	public void loggingFollowsTheDebugFlags() {
		try {
			// With the flags at their defaults only the error is logged: one entry, at ERROR
			// level.
			Utils.error("Test", "f", "error", null);
			Utils.info("Test", "f", "info");
			Utils.infoI("Test", "f", "internal");
			assertEquals(1, ShadowLog.getLogsForTag("KochavaTracker/Test").size());
			assertEquals(Log.ERROR, ShadowLog.getLogsForTag("KochavaTracker/Test").get(0).type);

			// debug lets info through but not infoI, so the count rises to two.
			Utils.debug = true;
			Utils.info("Test", "f", "info");
			Utils.infoI("Test", "f", "internal");
			assertEquals(2, ShadowLog.getLogsForTag("KochavaTracker/Test").size());

			// infoI also needs debugInternal, and its message is the function name, a colon and
			// the text.
			Utils.debugInternal = true;
			Utils.infoI("Test", "f", "internal");
			assertEquals("f: internal", ShadowLog.getLogsForTag("KochavaTracker/Test").get(2).msg);
		} finally {
			// Returns the static flags to the state the first block relied on, so later tests
			// start from it.
			Utils.debug = false;
			Utils.debugError = true;
			Utils.debugInternal = false;
		}
	}
}
