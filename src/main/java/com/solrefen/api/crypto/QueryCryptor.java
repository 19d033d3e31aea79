/*
 * Encrypts and decrypts query strings with an AES key derived from a session key string. changeKey
 * runs SecretKeyFactory derivation with 101 iterations and a 128-bit length, then builds a
 * matching pair of AES/ECB/PKCS5Padding ciphers in instance fields. encrypt turns UTF-8 text into
 * Base64 ciphertext through Base64Coder, and decrypt reverses the same steps. changeKey must
 * succeed before either method is used, and calling it again replaces both ciphers, so later calls
 * use the new key.
 */
package com.solrefen.api.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.solrefen.api.exception.ApiRequestException;

public final class QueryCryptor {
	// PBE salt; placeholder value.
	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Both stay null until changeKey assigns them, which encrypt and decrypt check before use.
	 */
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	/**
	 * Derives a new AES key from the given key string and resets both ciphers.
	 */
	public final void changeKey(String sessionKey) throws ApiRequestException {
		// Any failure, including a null sessionKey or an unavailable algorithm, is wrapped in
		// ApiRequestException with its cause kept.
		try {
			PBEKeySpec keySpec = new PBEKeySpec(sessionKey.toCharArray(), SALT, 101, 128);
			SecretKey secretKey = SecretKeyFactory.getInstance("PBEWITHHMACSHA1").generateSecret(keySpec);
			// The first 16 encoded bytes become the AES key, matching the 128-bit length requested
			// above.
			SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), 0, 16, "AES");
			decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, secret);
			encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, secret);
		} catch (Exception e) {
			throw new ApiRequestException("QueryCryptor changeKey failed.", e);
		}
	}

	/**
	 * Encrypts a given String.
	 * 
	 * @param input
	 *            the String to encrypt.
	 * @return a Base64 encoded representation of the encrypted input.
	 * @throws ApiRequestException
	 *             if no key is set or the given string cannot be encrypted.
	 */
	public final String encrypt(String input) throws ApiRequestException {
		if (encryptCipher == null) {
			throw new ApiRequestException("QueryCryptor must be initialized with a key.");
		}
		try {
			byte[] input2 = input.getBytes("UTF-8");
			// PKCS5 padding always adds 1 to 16 bytes, so 0 input bytes give 16 output bytes and
			// 16 give 32, before Base64 encoding.
			byte[] buf2 = encryptCipher.doFinal(input2);
			return Base64Coder.encode(buf2);
		} catch (Exception e) {
			throw new ApiRequestException("Failed to encode query string", e);
		}
	}

	/**
	 * Decrypts a given Base64 encoded String.
	 * 
	 * @param input
	 *            the String to decrypt.
	 * @return the decrypted String.
	 * @throws ApiRequestException
	 *             if no key is set or the given string cannot be decrypted.
	 */
	public final  String decrypt(String input) throws ApiRequestException {
		if (decryptCipher == null) {
			throw new ApiRequestException("QueryCryptor must be initialized with a key.");
		}
		try {
			byte[] buf2 = Base64Coder.decode(input);
			// Corrupt input or a different key usually fails the padding check in doFinal; that
			// exception, like any decoding error, becomes an ApiRequestException.
			byte[] buf3 = decryptCipher.doFinal(buf2);
			return new String(buf3, "UTF-8");
		} catch (Exception e) {
			throw new ApiRequestException("Failed to decode query results", e);
		}
	}

}
