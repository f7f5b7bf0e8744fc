/*
 * Stand-in for cn.jpush.android.api.JPushInterface (the JPush push client).
 * This is NOT the vendor's SDK: the real one is not served here and would dial the vendor's
 * servers. Written from the app's callers (ShuShiApplication, SetActivity), not from the
 * vendor's code. Nothing is sent anywhere; the state lives in the SharedPreferences file
 * "jpush_stand_in": key "registration_id" (this install's id) and key "push_stopped" (boolean).
 */
package cn.jpush.android.api;

import java.security.SecureRandom;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_ID = "registration_id";
	private static final String KEY_STOPPED = "push_stopped";

	private JPushInterface() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Gives this install a registration id the first time; later calls keep the same one. */
	public static void init(Context context) {
		SharedPreferences sp = prefs(context);
		String id = sp.getString(KEY_ID, "");
		if (id.length() == 0) {
			byte[] bytes = new byte[10];
			// Made locally at once; the real SDK gets the id from JPush's servers, so it may stay
			// "" at first.
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			sp.edit().putString(KEY_ID, sb.toString()).commit();
		}
	}

	/** This install's registration id, "" before init. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_ID, "");
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}
}
