package com.bm.teacher.netUitil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Manager {

	/** The lower-case hex MD5 of the text (passwords are sent this way). */
	public static String getMd5Code(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
