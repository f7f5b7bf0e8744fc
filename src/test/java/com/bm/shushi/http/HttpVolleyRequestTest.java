/*
 * Runs HttpVolleyRequest against an HttpServer on a free loopback port, whose handler records the
 * decoded POST body and replies with the string each test put in answer. post() sends a fixed form
 * with a success listener and an error listener, adds the fail listener afterwards, then pumps the
 * main looper until one of three AtomicReferences is set or five seconds pass. The tests cover
 * status "0" reaching the success listener with its list parsed as the given item type, another
 * status going to OnFailData with a toast, and a body that is not JSON reaching the error listener
 * as a ParseError.
 */
package com.bm.shushi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.R;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.User;
import com.bm.shushi.utils.DialogLoading;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * HttpVolleyRequest against a tiny local server: status "0", another status, a broken answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpVolleyRequestTest {
	private HttpServer server;
	/**
	 * Set on the test thread and read on the server's thread, hence volatile; posted goes the
	 * other way.
	 */
	private volatile String answer;
	private volatile String posted;
	private String url;
	private Activity activity;

	/**
	 * Each reference is set by one callback; post stops waiting as soon as any of them is set.
	 */
	private final AtomicReference<Object> success = new AtomicReference<Object>();
	private final AtomicReference<String> fail = new AtomicReference<String>();
	private final AtomicReference<VolleyError> error = new AtomicReference<VolleyError>();

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system choose a free port, read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// Reads the whole request body until the stream reports its end.
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				// Decoded so assertions can look for plain text such as 小明.
				posted = URLDecoder.decode(buf.toString("UTF-8"), "UTF-8");
				byte[] out = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				// The length is the UTF-8 byte count, which for Chinese text is larger than the
				// character count.
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/service/account.asmx/login";
		// A bare Activity gives the request a context for its loading dialog and toasts;
		// RequestManager.init is called before any request is made.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		RequestManager.init(activity);
	}

	@After
	public void tearDown() {
		// Stops at once so the port is freed between tests.
		server.stop(0);
	}

	private void post(Class<?> itemType) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", "13800000000");
		map.put("nickname", "小明");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(activity);
		// BaseData is the response type, and itemType is the element type of its data.list.
		request.HttpVolleyRequestPost(url, map, BaseData.class, itemType, new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				success.set(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				error.set(e);
			}
		});
		// set after the post, as the app's screens do
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
			@Override
			public void OnFailData(String msg) {
				fail.set(msg);
			}

			@Override
			public void OnEmptyData() {
			}
		});
		// Answers posted to the main looper run only when the test idles it, so the loop idles
		// every 20 ms instead of just sleeping.
		long end = System.currentTimeMillis() + 5000;
		while (success.get() == null && fail.get() == null && error.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void statusZeroReachesListenerWithItemTypeList() {
		answer = "{\"status\":\"0\",\"msg\":\"成功\",\"data\":{\"userid\":\"7\",\"list\":[{\"userid\":\"7\",\"contractcode\":\"HT-001\"}]}}";
		post(User.class);
		BaseData result = (BaseData) success.get();
		assertNotNull(result);
		assertEquals("7", result.data.userid);
		// The list element is a User because User.class was passed as itemType.
		User user = (User) result.data.list.get(0);
		assertEquals("HT-001", user.contractcode);
		// The posted body is the assertion message, so a failure shows what arrived.
		assertTrue(posted, posted.contains("mobile=13800000000") && posted.contains("nickname=小明"));
		// The loading dialog shown for the request is a DialogLoading and is dismissed once the
		// answer is handled.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof DialogLoading);
		assertFalse(loading.isShowing());
	}

	@Test
	public void otherStatusGivesOnFailDataWithMsg() {
		// Status "1" hands msg to OnFailData and shows it as a toast, while the success listener
		// is never called.
		answer = "{\"status\":\"1\",\"msg\":\"密码错误\",\"data\":{}}";
		post(User.class);
		assertEquals("密码错误", fail.get());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(success.get());
	}

	@Test
	public void brokenAnswerReachesErrorListener() {
		answer = "<html>not json</html>";
		// No item type is given, since the body is not JSON at all.
		post(null);
		assertTrue(error.get() instanceof ParseError);
		// A parse failure shows the app's general error text as a toast and calls neither of the
		// other two callbacks.
		assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
		assertNull(success.get());
		assertNull(fail.get());
	}
}
