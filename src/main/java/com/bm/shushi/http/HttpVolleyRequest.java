/*
 * Sends a form POST through the shared Volley queue and turns the reply into one of three
 * outcomes. HttpVolleyRequestPost builds the target type, wraps the callbacks in an AnswerRequest,
 * shows a loading dialog, then queues the request. AnswerRequest parses the body on Volley's
 * worker thread into an Answer. The wrapped listener closes the dialog and picks the branch from
 * empty and status. Network and parse errors close the dialog, show a toast, then reach the
 * caller's error listener.
 */
package com.bm.shushi.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bm.shushi.utils.DialogLoading;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POST to the server; the JSON answer {status, msg, data} is read as type&lt;itemType&gt;.
 * status "0" goes to the listener, any other status to OnFailData, an empty body to OnEmptyData.
 */
public class HttpVolleyRequest<T> {
	/**
	 * One Gson instance is shared by every request, because parsing happens inside the static
	 * nested AnswerRequest.
	 */
	private static final Gson gson = new Gson();
	private Context context;
	/**
	 * Set only when showLoading managed to show a dialog, and cleared by dismissLoading.
	 */
	private DialogLoading loading;
	private OnResposeListener onResposeListener;

	public interface OnResposeListener {
		void OnFailData(String msg);

		void OnEmptyData();
	}

	public HttpVolleyRequest(Context context) {
		this.context = context;
	}

	public void setOnResposeListener(OnResposeListener onResposeListener) {
		this.onResposeListener = onResposeListener;
	}

	public void HttpVolleyRequestPost(String url, HashMap<String, String> params, Class<T> type, Class<?> itemType,
			final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
		Type answerType = type;
		// A generic class with exactly one type parameter is filled with itemType, e.g. a wrapper
		// Foo<T> with itemType Bar becomes Foo<Bar>. With a null itemType, or any other class, the
		// raw class is used.
		if (itemType != null && type.getTypeParameters().length == 1) {
			answerType = TypeToken.getParameterized(type, itemType).getType();
		}
		AnswerRequest request = new AnswerRequest(url, params, answerType, new Response.Listener<Answer>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Answer answer) {
				dismissLoading();
				// An empty or whitespace-only body reaches neither the listener nor OnFailData.
				if (answer.empty) {
					if (onResposeListener != null) {
						onResposeListener.OnEmptyData();
					}
				} else if ("0".equals(answer.status)) {
					if (listener != null) {
						// The unchecked cast holds because result was parsed with answerType,
						// which is type or type filled with itemType.
						listener.onResponse((T) answer.result);
					}
				} else {
					// A non-"0" status shows the server's msg when there is one, and OnFailData
					// still gets called even when msg is null.
					if (!TextUtils.isEmpty(answer.msg)) {
						Toast.makeText(context, answer.msg, Toast.LENGTH_SHORT).show();
					}
					if (onResposeListener != null) {
						onResposeListener.OnFailData(answer.msg);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				// The toast appears even when errorListener is null, so callers that pass null
				// still see the failure.
				Toast.makeText(context, VolleyErrorHelper.getMessage(error, context), Toast.LENGTH_SHORT).show();
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		});
		// A 20 s timeout with zero retries and a backoff multiplier of 1 makes exactly one
		// attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f));
		// Response caching is off, so every call goes to the server.
		request.setShouldCache(false);
		// The dialog is shown before the request is queued, so the callback that dismisses it
		// cannot run first.
		showLoading();
		RequestManager.getRequestQueue().add(request);
	}

	private void showLoading() {
		// A dialog needs a live Activity window; for any other context the request runs without
		// one.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
			return;
		}
		try {
			loading = new DialogLoading(context);
			loading.show();
		} catch (Exception e) {
			// A failed show leaves loading null, so dismissLoading returns at once.
			loading = null;
		}
	}

	private void dismissLoading() {
		if (loading == null) {
			return;
		}
		try {
			// The cast to Activity holds because loading is set only when context passed the
			// instanceof check in showLoading.
			if (loading.isShowing() && !((Activity) context).isDestroyed()) {
				loading.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The field is cleared in every case, so a second dismiss does nothing.
		loading = null;
	}

	/** The parsed answer: status, msg and the whole answer read as its type. */
	static class Answer {
		/**
		 * True only for an empty body; status, msg and result are left null then.
		 */
		boolean empty;
		String status;
		String msg;
		Object result;
	}

	/**
	 * Sends form as the POST body through getParams, and parses the reply on Volley's worker
	 * thread.
	 */
	static class AnswerRequest extends Request<Answer> {
		private final HashMap<String, String> form;
		private final Type type;
		private final Response.Listener<Answer> listener;

		AnswerRequest(String url, HashMap<String, String> form, Type type, Response.Listener<Answer> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, url, errorListener);
			this.form = form;
			this.type = type;
			this.listener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			return form;
		}

		@Override
		protected Response<Answer> parseNetworkResponse(NetworkResponse response) {
			Answer answer = new Answer();
			try {
				// The charset comes from the Content-Type header, with UTF-8 when the header names
				// none.
				String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				if (body.trim().length() == 0) {
					answer.empty = true;
				} else {
					// A body that is not a JSON object throws here, and the catch turns it into a
					// ParseError for the error listener.
					JsonObject json = JsonParser.parseString(body).getAsJsonObject();
					answer.status = text(json.get("status"));
					answer.msg = text(json.get("msg"));
					// The whole object is read as type, not just data, so type must declare the
					// status, msg and data fields it needs.
					answer.result = gson.fromJson(json, type);
				}
				return Response.success(answer, HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
		}

		/**
		 * A missing or JSON-null field gives null; a number such as 0 comes back as the text "0",
		 * so a numeric status still matches "0".
		 */
		private static String text(JsonElement e) {
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		@Override
		protected void deliverResponse(Answer answer) {
			// Volley calls this on the main thread, which lets the listener touch views and
			// dialogs.
			listener.onResponse(answer);
		}
	}
}
