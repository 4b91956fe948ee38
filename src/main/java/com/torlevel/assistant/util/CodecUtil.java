package com.torlevel.assistant.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * Hashing and encryption of texts, UTF-8 throughout. MD5 signs the requests; DES hides the user
 * name inside share links. Both give lowercase hex, which is safe in a URL and has no "-" (share
 * strings are split on "-"). Passwords are kept only as a salted digest.
 */
public class CodecUtil {

	/** DES uses the first 8 bytes of this key. */
	private static final String DES_KEY = "YOUR_DES_KEY";

	/**
	 * MD5 digest of the text as 32 lowercase hex digits. null is hashed as the empty text.
	 */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(utf8(text == null ? "" : text)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * DES (ECB, PKCS5 padding). encrypt true: text to lowercase hex of the cipher bytes; false: such
	 * hex back to the text. Text that cannot be decrypted gives IllegalArgumentException.
	 */
	public static String DES(String text, boolean encrypt) {
		try {
			DESKeySpec spec = new DESKeySpec(utf8(DES_KEY));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(spec));
			if (encrypt) {
				return toHex(cipher.doFinal(utf8(text)));
			}
			return new String(cipher.doFinal(fromHex(text)), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES failed for: " + text, e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What is kept of a password instead of the password itself: a salted PBKDF2 digest,
	 * "salt:hash" in lowercase hex. An empty or null password gives the empty text.
	 */
	public static String passwordDigest(String password) {
		if (password == null || password.length() == 0) {
			return "";
		}
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return toHex(salt) + ":" + toHex(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd length hex: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not hex: " + hex);
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
