/*
 * Returns the MD5 hash of the UTF-8 bytes as hex, or null for null input or a digest failure.
 */
package com.bm.shushi.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lower-case hex digits.
 */
public class MD5Tools {

	public static String encodeByMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from printing as sign-extended values,
				// and %02x keeps leading zeros, so 16 bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
