/*
 * Encrypts text with DES using a fixed key and returns Base64 text. A null input, or any cipher
 * failure, returns null instead of throwing.
 */
package com.bm.shushi.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the app's default key; the result is Base64 text.
 */
public class DESUtils {
	private static final String DEFAULT_KEY = "shushi88";

	public static String encodeDefault(String data) {
		return encode(DEFAULT_KEY, data);
	}

	private static String encode(String key, String data) {
		if (data == null) {
			return null;
		}
		try {
			// DESKeySpec uses the first 8 bytes of the key, and fails when the key has fewer.
			DESKeySpec spec = new DESKeySpec(key.getBytes(Charset.forName("UTF-8")));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			// PKCS5 padding fills up to whole 8-byte blocks, so a 5-byte input gives 8 bytes of
			// ciphertext and 12 Base64 characters.
			byte[] bytes = cipher.doFinal(data.getBytes(Charset.forName("UTF-8")));
			// NO_WRAP keeps the Base64 on one line, with no line breaks inside a form value.
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
