/*
 * Wraps a SharedPreferences so that values, and keys too when encryptKeys is set, are stored as
 * Base64 of AES/CBC ciphertext. The constructor hashes the secret once with SHA-256: the hash is
 * the AES key and its first 16 bytes are the IV, so equal input always encrypts to equal output.
 * put, getString and removeValue all map keys through toKey, so an entry is found again only with
 * the same secret and the same encryptKeys.
 */
package de.evdatra.pcountmobile.authentication;

import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores strings in SharedPreferences encrypted with AES under a key derived from the given secret.
 * Keys are encrypted too when encryptKeys is set; encryption is deterministic so that an encrypted
 * key finds its entry again.
 */
public class SecurePreferences {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final SharedPreferences preferences;
	private final boolean encryptKeys;
	private final SecretKeySpec secretKey;
	private final IvParameterSpec iv;

	public SecurePreferences(SharedPreferences preferences, String secureKey, boolean encryptKeys) {
		this.preferences = preferences;
		this.encryptKeys = encryptKeys;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(UTF8));
			secretKey = new SecretKeySpec(hash, "AES");
			iv = new IvParameterSpec(Arrays.copyOf(hash, 16));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void put(String key, String value) {
		// A null value deletes the entry, so getString then returns null for that key.
		if (value == null) {
			removeValue(key);
		} else {
			preferences.edit().putString(toKey(key), encrypt(value)).commit();
		}
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public String getString(String key) {
		String value = preferences.getString(toKey(key), null);
		// A value written under another secret usually fails the padding check in crypt and
		// surfaces as IllegalStateException.
		return value == null ? null : decrypt(value);
	}

	public void removeValue(String key) {
		preferences.edit().remove(toKey(key)).commit();
	}

	private String toKey(String key) {
		return encryptKeys ? encrypt(key) : key;
	}

	private String encrypt(String value) {
		// NO_WRAP keeps the Base64 on one line, so an encrypted key is one stable string usable as
		// a preference name.
		return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, value.getBytes(UTF8)), Base64.NO_WRAP);
	}

	private String decrypt(String value) {
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), UTF8);
	}

	private byte[] crypt(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, secretKey, iv);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

}
