/*
 * Hashes the key string with SHA-256 into a 256-bit AES key, then encrypts and decrypts UTF-8 text
 * with AES-GCM. The IV is packed ahead of the cipher text in one Base64 string, so decrypt needs
 * only the key and that string.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM text cipher keyed by a string. A value encrypted under another key fails to decrypt
 * with an exception.
 */
public class TextCipher {
	private final SecretKeySpec key;

	public TextCipher(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		this.key = new SecretKeySpec(digest, "AES");
	}

	/**
	 * Returns Base64 of a random 12-byte IV followed by the cipher text.
	 */
	public String encrypt(String text) throws Exception {
		// A fresh random IV per call makes the same text encrypt differently each time. GCM
		// appends a 16-byte tag, so "YES" gives 12 + 3 + 16 = 31 bytes, which is 44 Base64
		// characters.
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The first 12 bytes are the IV and the rest is cipher text plus tag; a single changed
		// byte fails the tag check, and doFinal throws.
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
		return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
	}
}
