/*
 * Drives one request, get_recommend_list(4), through the app's real client path and checks both
 * ends of it. The Reply listener records the value and the thread it was called on, and await()
 * waits through AppHost.idleUntil until a value is there. One test routes the client through a
 * local relay by changing the static ServiceProvider.DEPLOYMENT, to see the raw request and pass
 * the server's answer back. The other points DEPLOYMENT at a closed port to get the client's own
 * failure reply. Each test changes DEPLOYMENT only inside try and calls AppHost.server() again in
 * finally.
 */
package com.mirotra.qzuser.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.base.AppInfo;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;
import com.mirotra.qzuser.network.utils.ServiceError;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/** The request path of every screen: ServiceProvider → HTTP → the listener on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProviderTest {

	/** Keeps the reply and the thread it came on. */
	static final class Reply implements INetResponse {
		/**
		 * Written by whichever thread calls the listener and read by the test thread in await(),
		 * hence volatile.
		 */
		volatile JsonValue value;
		volatile Thread thread;

		@Override
		public void response(INetRequest request, JsonValue response) {
			// The thread is stored before the value, so once await() sees a value the thread is
			// already set.
			thread = Thread.currentThread();
			value = response;
		}

		JsonObject await() {
			AppHost.idleUntil(() -> value != null, 10000);
			// The cast holds for these tests, since every reply checked here is an object.
			return (JsonObject) value;
		}
	}

	@Test
	public void callSendsTheEnvelopeAndTheReplyArrivesParsedOnTheMainLooper() throws Exception {
		String target = AppHost.server().baseUrl();
		// Holds the method, Content-Type and body of the last request; the relay's thread fills
		// these in before it forwards the call.
		final String[] seen = new String[3];
		// A relay in front of the server stand-in that records what the client sent.
		HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		relay.createContext("/", ex -> {
			// The body is read once, and the same bytes are both recorded and forwarded.
			byte[] body = ex.getRequestBody().readAllBytes();
			seen[0] = ex.getRequestMethod();
			seen[1] = ex.getRequestHeaders().getFirst("Content-Type");
			seen[2] = new String(body, StandardCharsets.UTF_8);
			// The request goes to the same path on the real server, always as POST.
			HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI()).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
			byte[] reply;
			try (InputStream in = c.getInputStream()) {
				reply = in.readAllBytes();
			}
			// Only the status and the body come back to the client; the server's headers are not
			// copied.
			ex.sendResponseHeaders(c.getResponseCode(), reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		relay.start();
		// From here on, the client sends every request to the relay.
		ServiceProvider.DEPLOYMENT = "http://127.0.0.1:" + relay.getAddress().getPort();
		try {
			Reply reply = new Reply();
			ServiceProvider.get_recommend_list(4, reply);
			JsonObject json = reply.await();

			assertEquals("POST", seen[0]);
			assertEquals("text/plain; charset=UTF-8", seen[1]);
			String rp = "{\"type\":4}";
			// The envelope is compared as text, so field order matters; only call_id may vary, and
			// it must be a 13-digit number.
			String head = "{\"version\":\"1.0.0\",\"api_key\":\"" + ServiceProvider.apiKey + "\",\"call_id\":";
			// request_param_md5 must be the MD5 of exactly the request_param text, {"type":4}.
			String tail = ",\"request_param\":" + rp + ",\"request_param_md5\":\"" + md5(rp) + "\","
					+ "\"client_os\":\"android\",\"client_user\":\"user\",\"client_version\":\""
					+ AppInfo.versionCode + "\"}";
			assertTrue(seen[2], Pattern.matches(Pattern.quote(head) + "\\d{13}" + Pattern.quote(tail), seen[2]));

			// The listener must run on the main looper's thread, not on the thread that did the
			// network call.
			assertSame(Looper.getMainLooper().getThread(), reply.thread);
			assertEquals(0, json.getNum("errorCode"));
			JsonArray list = json.getJsonObject("respones").getJsonArray("recomList");
			// The server returns every recommendation when 4 is not one of its cities, and only
			// that city's otherwise, sorted by recomIndex. The test expects four, with ids 1 to 4
			// in that order.
			assertEquals(4, list.size());
			for (int i = 0; i < list.size(); i++) {
				assertEquals(i + 1, ((JsonObject) list.get(i)).getNum("recomId"));
			}
		} finally {
			relay.stop(0);
			AppHost.server();
		}
	}

	@Test
	public void unreachableServerGivesMinus99() throws Exception {
		AppHost.server();
		int port;
		// The socket takes a free port and is closed at once, so nothing listens there and the
		// connection is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		ServiceProvider.DEPLOYMENT = "http://127.0.0.1:" + port;
		try {
			Reply reply = new Reply();
			ServiceProvider.get_recommend_list(4, reply);
			JsonObject json = reply.await();

			assertSame(Looper.getMainLooper().getThread(), reply.thread);
			// -99 is the client's own code for a failed request; since no server reply exists,
			// there is no respones.
			assertEquals(-99, json.getNum(ServiceError.CODE_NAME));
			assertTrue(json.getString(ServiceError.MSG_NAME).startsWith("网络请求失败"));
			assertFalse(json.containsKey("respones"));
		} finally {
			AppHost.server();
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// BigInteger(1, d) reads the digest as positive, and %032x pads with leading zeros to 32
		// hex digits, so a digest starting with zero bytes still gives the full width.
		return String.format("%032x", new BigInteger(1, d));
	}
}
