/*
 * Server stand-in: stands in for the company's OA server that the app talks to (the .asmx services,
 * the /ashx billing handlers, the pictures), which can't be had here, and for the update service
 * that replaces Umeng's (/update/check). Written from the app's callers (../shared/SERVER.md), not
 * from that server. State in memory (Data), starting from /standin/data.json; every answer is
 * computed from the state and the request (Endpoints). Routes on the path only, whatever host the
 * app named (the JVM's http proxy setting points every request here). Answers
 * {"status":"0"|"1","msg":"...","data":{...}} as application/json; charset=utf-8.
 */
package com.bm.shushi.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private Data data = Data.load();
	private final Map<String, byte[]> placeholders = new HashMap<>();

	private StandInServer(HttpServer http) {
		this.http = http;
	}

	/** Starts a stand-in on host:port (0: a free port) with the data file's state. */
	public static StandInServer start(String host, int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
		final StandInServer server = new StandInServer(http);
		http.createContext("/", server::exchange);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return server;
	}

	/** Starts a stand-in that takes over the state export() gave (null: the data file's state). */
	@SuppressWarnings("unchecked")
	public static StandInServer start(String host, int port, Object[] state) throws IOException {
		StandInServer server = start(host, port);
		if (state != null) {
			Data d = GSON.fromJson((String) state[0], Data.class);
			d.uploads.putAll((Map<String, byte[]>) state[1]);
			d.codes.putAll((Map<String, String>) state[2]);
			synchronized (server) {
				server.data = d;
			}
		}
		return server;
	}

	/** The state as JDK types (data JSON, uploads, codes), for a stand-in of another class loader to take over. */
	public synchronized Object[] export() {
		return new Object[] { GSON.toJson(data), new HashMap<>(data.uploads), new HashMap<>(data.codes) };
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	/** The live state (read it, or change it, under synchronized (server)). */
	public synchronized Data data() { return data; }

	/** Back to the data file's state; uploads are dropped. */
	public synchronized void reset() { data = Data.load(); }

	/** One request: form fields in, the envelope out (also used by tests without HTTP). */
	public synchronized Map<String, Object> call(String path, Map<String, String> form) {
		Map<String, Object> answer = new LinkedHashMap<>();
		try {
			Endpoints e = new Endpoints(data, form).run(path);
			answer.put("status", "0");
			answer.put("msg", e.msg);
			answer.put("data", e.data);
		} catch (RuntimeException e) { // a refusal, or a field the server cannot read
			if (!(e instanceof Endpoints.Refused)) e.printStackTrace();
			answer.put("status", "1");
			answer.put("msg", e instanceof Endpoints.Refused ? e.getMessage() : "参数错误: " + e);
			answer.put("data", new LinkedHashMap<>());
		}
		return answer;
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] pic = picture(path);
				if (pic != null) {
					send(ex, 200, pic[0] == (byte) 0x89 ? "image/png" : "image/jpeg", pic);
					return;
				}
				if (Endpoints.name(path) == null) {
					send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
			form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			Map<String, Object> answer = call(path, form);
			send(ex, Endpoints.name(path) != null ? 200 : 404, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Map<String, String> parse(String form) {
		Map<String, String> map = new LinkedHashMap<>();
		if (form == null || form.isEmpty()) return map;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Uploaded bytes, or a solid placeholder PNG for a picture path the data names; else null. */
	synchronized byte[] picture(String path) {
		byte[] up = data.uploads.get(path);
		if (up != null) return up;
		if (!data.knownPicture(path)) return null;
		return placeholders.computeIfAbsent(path, p -> {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Color c = Color.getHSBColor((p.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
			for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return out.toByteArray();
		});
	}
}
