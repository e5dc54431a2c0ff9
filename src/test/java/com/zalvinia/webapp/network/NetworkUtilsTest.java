/*
 * Tests sending the pending push token to a local backend. sendTokenToBackend is expected to post
 * the token as JSON to the subscribe path and clear it from Settings only on a success reply. An
 * error reply, an HTTP failure and an unreachable server must all leave it stored. Replies arrive
 * asynchronously, so each check polls Settings while running the main looper.
 */
package com.zalvinia.webapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.zalvinia.webapp.R;
import com.zalvinia.webapp.common.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The backend is a server on this machine: the context's SCHEME and AUTHORITY point at it (on
 * http's own port, since NetworkUtils builds the base URL without a port).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	private final MockWebServer server = new MockWebServer();
	/**
	 * Only getString(int) is redirected, with SCHEME and AUTHORITY mapped to the local server;
	 * every other resource lookup goes to the application's own resources.
	 */
	private final Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
		final Resources base = getBaseContext().getResources();
		final Resources local = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.SCHEME ? "http" : id == R.string.AUTHORITY ? "localhost" : base.getString(id);
			}
		};

		@Override
		public Resources getResources() {
			return local;
		}
	};

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of about 10 ms each, roughly five seconds; each round idles the main
		// looper so response callbacks posted there can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private void sendAndAwaitKept(MockResponse reply) throws Exception {
		// The token is cleared first, so the awaited "tok" can only come from the failed send
		// keeping the token it was given.
		Settings.setTokenToSend(context, null);
		if (reply != null) {
			server.enqueue(reply);
		}
		NetworkUtils.sendTokenToBackend(context, "tok");
		await(() -> "tok".equals(Settings.getTokenToSend(context)));
	}

	@Test
	public void storedTokenIsSentAndClearedOnSuccess() throws Exception {
		server.start(80);
		// With no stored token, the send makes no request at all, as the zero request count shows.
		NetworkUtils.sendTokenToBackend(context);
		assertEquals(0, server.getRequestCount());

		Settings.setTokenToSend(context, "tok");
		server.enqueue(new MockResponse().setBody("{\"type\":\"success\"}"));
		NetworkUtils.sendTokenToBackend(context);
		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		assertEquals("/api/notifications/subscribe", request.getPath());
		assertEquals("{\"token\":\"tok\"}", request.getBody().readUtf8());
		await(() -> Settings.getTokenToSend(context) == null);
	}

	@Test
	public void failuresKeepTheToken() throws Exception {
		server.start(80);
		sendAndAwaitKept(new MockResponse().setBody(
				"{\"type\":\"error\",\"data\":{\"errors\":[{\"error\":{\"message\":\"a\"}},{\"error\":{\"message\":\"b\"}}]}}"));
		assertTrue(ShadowLog.getLogsForTag("NetworkUtils").stream()
				.anyMatch(log -> log.msg.equals("Firebase token sending error: a, b")));
		sendAndAwaitKept(new MockResponse().setResponseCode(500));
		// With the server shut down the request fails before any reply, which must keep the token
		// as well.
		server.shutdown();
		sendAndAwaitKept(null);
	}
}
