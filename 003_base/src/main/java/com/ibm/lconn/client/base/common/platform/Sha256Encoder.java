package com.ibm.lconn.client.base.common.platform;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/*
 * SHA-256 of a text, as the Profiles service takes it for a hidden e-mail address (mcode=).
 */
public class Sha256Encoder {

	/**
	 * The hex SHA-256 of the text's UTF-8 bytes, the text lowercased first when lowercase is set.
	 */
	public static String hashLowercaseStringUTF8(String text, boolean lowercase) {
		if (text == null)
			return null;
		String s = lowercase ? text.toLowerCase(Locale.ENGLISH) : text;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
