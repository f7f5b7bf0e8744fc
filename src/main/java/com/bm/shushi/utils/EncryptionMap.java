package com.bm.shushi.utils;

import com.bm.shushi.http.DateSerializerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a request's values into the form fields that are posted.
 */
public class EncryptionMap {
	private static EncryptionMap instance;
	private Gson gson;

	private EncryptionMap() {
		// Date values are written by DateSerializerUtils.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializerUtils()).create();
	}

	public static synchronized EncryptionMap getInstance() {
		if (instance == null) {
			instance = new EncryptionMap();
		}
		return instance;
	}

	/** Each value as is (DES-encrypted when encrypt is true); a null value is sent as "". */
	public HashMap<String, String> encryptMaps(HashMap<String, String> map, boolean encrypt) {
		// A new map is returned, and the given map is not changed.
		HashMap<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			String value = e.getValue() == null ? "" : e.getValue();
			// A value that fails to encrypt is put as null.
			result.put(e.getKey(), encrypt ? DESUtils.encodeDefault(value) : value);
		}
		return result;
	}

	/** Strings as they are, any other value as its JSON; a null value is sent as "". */
	public HashMap<String, String> encryptMaps_GSON(HashMap<String, Object> map) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object value = e.getValue();
			if (value == null) {
				result.put(e.getKey(), "");
			} else if (value instanceof String) {
				result.put(e.getKey(), (String) value);
			} else {
				result.put(e.getKey(), gson.toJson(value));
			}
		}
		return result;
	}
}
