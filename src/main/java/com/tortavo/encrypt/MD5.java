/*
 * Computes the digest once, in the constructor, so toString is a field read; a null source throws
 * when its bytes are taken.
 */
package com.tortavo.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>MD5摘要: toString gives the 32-character lower-case hex digest of the string's UTF-8 bytes.
 */
public class MD5 {

	private String digest;

	public MD5(String source) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(
					source.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : bytes) {
				// b & 0xff reads the byte as unsigned, so -1 gives ff; %02x pads, so 10 gives 0a
				// and every byte is two characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			digest = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new Error(e);
		}
	}

	public String toString() {
		return digest;
	}
}
