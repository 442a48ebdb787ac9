/*
 * A single static method that turns text into a fixed-length hex digest. Both checked exceptions
 * become IllegalStateException, because the Java platform must always provide the MD5 algorithm
 * and the UTF-8 charset.
 */
package com.sellavan.place.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way transform of passwords before they leave the device: the MD5 digest of the UTF-8 text,
 * as 32 lower-case hex digits. The server stores and compares only this value.
 */
public class EncryptUtil {

	public static String eccrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// High nibble first, then low nibble, each as one hex digit. The & 0xf masks
				// remove sign extension; for example, byte -1 (0xff) gives "ff".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
