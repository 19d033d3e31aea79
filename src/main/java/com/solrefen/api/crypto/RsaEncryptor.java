/*
 * Encrypts short strings with the RSA public key taken from an X.509 certificate. The constructor
 * reads the certificate from the given stream once and keeps only its public key. encrypt builds a
 * fresh Cipher on every call, so calls share no cipher state, and it returns Base64 text through
 * Base64Coder.
 */
package com.solrefen.api.crypto;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import com.solrefen.api.exception.ApiRequestException;

public final class RsaEncryptor {
	private PublicKey publicKey;

	/**
	 * Encrypts a given String with the certificate's public key.
	 * 
	 * @param input
	 *            the String to encrypt.
	 * @return a Base64 encoded representation of the encrypted input.
	 * @throws ApiRequestException
	 *             if the given string cannot be encrypted.
	 */
	public final String encrypt(String input) throws ApiRequestException {
		try {
			// PKCS#1 v1.5 padding limits input to the key's modulus size minus 11 bytes; longer
			// input makes doFinal throw, and that is wrapped below.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// String.getBytes with US-ASCII turns each non-ASCII character into '?' before
			// encryption.
			byte[] encodedBytes = cipher.doFinal(input.getBytes("US-ASCII"));
			return Base64Coder.encode(encodedBytes);
		} catch (Exception e) {
			throw new ApiRequestException(e);
		}
	}

	/**
	 * Instantiates a new encryptor. The given input stream should present an
	 * X.509 digital certificate.
	 * 
	 * @param certificate
	 *            an X.509 certificate.
	 */
	public RsaEncryptor(InputStream certificate) {
		super();
		try {
			// The stream is read here but not closed, so the caller keeps ownership of it.
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(certificate);
			this.publicKey = cert.getPublicKey();
		} catch (Exception e) {
			// The key stays unset; encrypt() then fails with an exception.
		}
	}
}
