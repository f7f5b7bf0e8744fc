package com.bm.shushi;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bm.shushi.http.RequestManager;
import com.bm.shushi.server.StandInServer;

/**
 * Runs the server stand-in (stubs/server) once per JVM on 127.0.0.1 and a free port, starting from
 * its data file, and points the JVM's http proxy at it, so every http URL the app names (any host)
 * reaches it. Used by the tests and by Start.
 * <p>
 * Robolectric loads test classes once per sandbox (a NATIVE graphics class gets its own), so the
 * running stand-in is kept in the system properties ("standin.server"). When a sandbox other than
 * the one that started it asks, it takes over: the state moves to a stand-in of this sandbox's
 * classes, the old one stops, and the proxy port is set to the new one.
 */
public final class TestServer {
	private static final String KEY = "standin.server";

	private TestServer() {
	}

	/** Starts (or takes over) the stand-in, sets http.proxyHost/http.proxyPort; returns the port. */
	public static synchronized int start() {
		int port = current().port();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// cleared, so the JDK default applies: every host the app names goes through the proxy,
		// while a test's own server on 127.0.0.1 is still reached directly
		System.clearProperty("http.nonProxyHosts");
		return port;
	}

	/** The running stand-in; its state is server().data() (change it under synchronized (server)). */
	public static synchronized StandInServer server() {
		start();
		return current();
	}

	/**
	 * Back to the data file's state (uploads dropped). The app's request queue outlives a test's
	 * application, so the requests a finished test left in flight are cancelled: they answer no one.
	 */
	public static synchronized void reset() {
		// Cancelled requests deliver their answers to no one, including the next test.
		RequestManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		server().reset();
	}

	private static StandInServer current() {
		// Locks on the properties object because every sandbox shares it; this class's own monitor
		// is separate in each sandbox.
		synchronized (System.getProperties()) {
			Object running = System.getProperties().get(KEY);
			if (running instanceof StandInServer) {
				return (StandInServer) running;
			}
			try {
				Object[] state = null;
				if (running != null) { // started by another sandbox: take its state over
					state = (Object[]) running.getClass().getMethod("export").invoke(running);
					running.getClass().getMethod("stop").invoke(running);
				}
				// Port 0 lets the system pick a free port; a null state starts from the data file.
				StandInServer server = StandInServer.start("127.0.0.1", 0, state);
				System.getProperties().put(KEY, server);
				return server;
			} catch (Exception e) {
				throw new IllegalStateException("cannot start the server stand-in", e);
			}
		}
	}
}
