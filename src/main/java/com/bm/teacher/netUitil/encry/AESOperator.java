/*
 * Gives one lazily created shared instance through a synchronized getter. Each encrypt or decrypt
 * call builds a fresh Cipher, so callers share no cipher state.
 */
package com.bm.teacher.netUitil.encry;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the app's own key, as Base64 text. The server uses the same key.
 */
public class AESOperator {

	private static final String KEY = "bmTeacherAppKey1";
	private static final String IV = "bmTeacherAppIv01";
	private static AESOperator instance;

	public static synchronized AESOperator getInstance() {
		if (instance == null) {
			instance = new AESOperator();
		}
		return instance;
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The 16 UTF-8 bytes of each constant give a 128-bit key and a fixed IV, so the same text
		// always encrypts to the same output.
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	public String encrypt(String s) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	public String decrypt(String s) throws Exception {
		// The MIME decoder skips line breaks, so Base64 wrapped over several lines still decodes.
		byte[] in = Base64.getMimeDecoder().decode(s.trim());
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
	}
}
