package com.bm.shushi;

import com.bm.shushi.server.StandInServer;

/**
 * Starts the server stand-in (stubs/server) once per JVM on 127.0.0.1 and a free port, with the data
 * file's state, and points the JVM's http proxy at it, so every http URL the app names (any host)
 * reaches it. Used by the tests and by Start.
 * <p>
 * Robolectric loads test classes once per sandbox (e.g. a NATIVE graphics test gets its own), so the
 * running server is kept in the system properties ("standin.server") and reused by every sandbox;
 * server() hands it out typed only to the sandbox that started it, reset() works from any.
 */
public final class TestServer {
	private static final String KEY = "standin.server";

	private TestServer() {
	}

	/** Starts the stand-in if none runs in this JVM, sets http.proxyHost/http.proxyPort; returns the port. */
	public static synchronized int start() {
		int port;
		synchronized (System.getProperties()) {
			Object running = System.getProperties().get(KEY);
			if (running == null) {
				try {
					running = StandInServer.start("127.0.0.1", 0);
				} catch (java.io.IOException e) {
					throw new IllegalStateException("cannot start the server stand-in", e);
				}
				System.getProperties().put(KEY, running);
			}
			port = (Integer) invoke(running, "port");
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	/** The running stand-in (its state: server().data()); started if needed. */
	public static synchronized StandInServer server() {
		start();
		Object running = System.getProperties().get(KEY);
		if (!(running instanceof StandInServer)) {
			throw new IllegalStateException("the stand-in was started by another Robolectric sandbox; use reset() or its HTTP answers");
		}
		return (StandInServer) running;
	}

	/** Back to the data file's state (uploads dropped). */
	public static synchronized void reset() {
		start();
		invoke(System.getProperties().get(KEY), "reset");
	}

	private static Object invoke(Object server, String method) {
		try {
			return server.getClass().getMethod(method).invoke(server);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
