/*
 * Wraps one private SharedPreferences file, picked by name at construction, for reading strings
 * and writing strings or booleans.
 */
package com.bm.shushi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file; getValue gives "" for a key never stored.
 */
public class SharedPreferencesHelper {
	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		return sp.getString(key, "");
	}

	public void putValue(String key, String value) {
		// commit writes to disk on the calling thread before returning, and each put does this at
		// once.
		sp.edit().putString(key, value).commit();
	}

	public void putBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
