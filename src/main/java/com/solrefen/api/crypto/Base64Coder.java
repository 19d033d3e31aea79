/*
 * Converts between byte arrays and standard Base64 text with '=' padding, using two static lookup
 * tables built once when the class loads: ALPHABET maps each 6-bit value to a character, and
 * DECODE_TABLE maps each character back. encode packs every three input bytes into 24 bits and
 * emits four characters, padding the final group. decode reverses this after trimming non-alphabet
 * characters from both ends, and it skips two-character separators when the text is wrapped at 76
 * characters. Both public methods are static and keep no state between calls.
 */
package com.solrefen.api.crypto;

import java.util.Arrays;

public final class Base64Coder {

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static final int[] DECODE_TABLE = new int[0x100];
	static {
		// Every character not in ALPHABET maps to -1, which decode uses to recognise characters to
		// trim from the ends.
		Arrays.fill(DECODE_TABLE, -1); // fill with illegal value
		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		}
		// '=' decodes as zero bits, so padding characters add nothing when the last group is
		// assembled.
		DECODE_TABLE['='] = 0; // Filler for last quantum's padding characters.
	}

	/**
	 * Translates the specified byte array into Base64 characters.
	 * 
	 * @param in
	 *            the byte array (may be null)
	 * @return the Base64 characters (not null)
	 */
	private static char[] encodeBytes(byte[] in) {
		int iLen = (in != null) ? in.length : 0;
		if (iLen == 0) {
			return new char[0];
		}
		// Each started group of three bytes yields four characters; for 5 input bytes, ((5 + 2) /
		// 3) * 4 = 8.
		int oLen = ((iLen + 2) / 3) * 4; // output length including padding
		char[] out = new char[oLen];
		int op = 0;
		int i0 = 0;
		// i1 marks the end of the whole three-byte groups; for 5 bytes it is 3, which leaves two
		// bytes for the padded tail.
		int i1 = i0 + iLen / 3 * 3;
		while (i0 < i1) {
			// Bits from the input bytes.
			int i;
			// The three bytes form one 24-bit value, which the next four lines split into 6-bit
			// indexes from the high bits down.
			i = (in[i0++] & 0xff) << 16;
			i |= (in[i0++] & 0xff) << 8;
			i |= (in[i0++] & 0xff);
			// Output nibbles
			out[op++] = ALPHABET[(i >>> (24 - 6)) & 0x3f];
			out[op++] = ALPHABET[(i >>> (24 - 12)) & 0x3f];
			out[op++] = ALPHABET[(i >>> (24 - 18)) & 0x3f];
			out[op++] = ALPHABET[i & 0x3f];
		}
		int left = iLen - i1;
		// With one byte left, its 8 bits sit at bit 10 and give two characters plus "=="; with
		// two, the second byte adds at bit 2 for three characters plus one '='. Example: the
		// single byte 0xFF gives i = 0x3FC00, i >> 12 = 63 ('/'), (i >>> 6) & 0x3f = 48 ('w'), so
		// the output is "/w==".
		if (left > 0) {
			// Encode the remaining one or two bytes with padding.
			int i = (in[i1] & 0xff) << 10 |
					(left == 2 ? (in[iLen - 1] & 0xff) << 2 : 0);
			out[oLen - 4] = ALPHABET[i >> 12];
			out[oLen - 3] = ALPHABET[(i >>> 6) & 0x3f];
			out[oLen - 2] = left == 2 ? ALPHABET[i & 0x3f] : '=';
			out[oLen - 1] = '=';
		}
		return out;
	}

	/**
	 * Translates the specified byte array into a Base64 string.
	 * 
	 * @param in
	 *            the byte array (may be null)
	 * @return the Base64 string (not null)
	 */
	public static final String encode(byte[] in) {
		// A null array yields an empty string, because encodeBytes treats null as length zero.
		return new String(encodeBytes(in));
	}

	/**
	 * Translates the specified Base64 string into a byte array.
	 * 
	 * @param str
	 *            the Base64 string (not null)
	 * @return the byte array (not null)
	 */
	public static final byte[] decode(String str) {
		// str must not be null, because length() is called on it with no check.
		int iLen = str.length();
		if (iLen == 0)
			return new byte[0];
		// i0 and i1 move inward past characters whose table entry is -1; in these trimming loops,
		// & 0xff keeps any char value inside the 256-entry table.
		int i0 = 0;
		int i1 = iLen - 1;
		// Trim illegal chars from start
		while (i0 < i1 && DECODE_TABLE[str.charAt(i0) & 0xff] < 0)
			i0++;
		// Trim illegal chars from end
		while (i1 > 0 && DECODE_TABLE[str.charAt(i1) & 0xff] < 0)
			i1--;
		// get the padding count (=) (0, 1 or 2)
		int pad = 0;
		// One or two trailing '=' give the padding count, which is subtracted from the byte length
		// below.
		if (str.charAt(i1) == '=') {
			if (str.charAt(i1 - 1) == '='){
				pad = 2;
			}else{
				pad++;
			}
		}
		// Content count including possible separators
		int cCnt = i1 - i0 + 1;
		// Line separators are assumed when a CR follows the first 76 chars.
		int sepCnt = iLen > 76 ? (str.charAt(76) == '\r' ? cCnt / 78 : 0) << 1 : 0;
		// Each character carries 6 bits, so the byte count is characters * 6 / 8 minus padding;
		// for "/w==", 4 * 6 >> 3 = 3, minus 2 = 1 byte. When character 76 is '\r', cCnt / 78
		// separators of two characters each are left out of the count first.
		int len = ((cCnt - sepCnt) * 6 >> 3) - pad; // Data length
		byte[] bytes = new byte[len]; // Preallocate byte[] of exact length
		// Decode all but the last 0 - 2 bytes.
		int d = 0;
		// Only whole groups are decoded here, up to the largest multiple of three bytes, so
		// padding characters are never written as data by this loop.
		for (int cc = 0, eLen = (len / 3) * 3; d < eLen;) {
			// Assemble three bytes into an int from four "valid" characters.
			int i = DECODE_TABLE[str.charAt(i0++)] << 18;
			i |= DECODE_TABLE[str.charAt(i0++)] << 12;
			i |= DECODE_TABLE[str.charAt(i0++)] << 6;
			i |= DECODE_TABLE[str.charAt(i0++)];

			// Add the bytes
			bytes[d++] = (byte) (i >> 16);
			bytes[d++] = (byte) (i >> 8);
			bytes[d++] = (byte) i;

			// If line separator, jump over it.
			if (sepCnt > 0 && ++cc == 19) {
				cc = 0;
				i0 += 2;
			}
		}
		// The remaining characters, up to i1 - pad, are shifted in from bit 18 down, then the
		// needed bytes are taken from bits 16 and 8. For "/w==": 63 << 18 | 48 << 12 = 0xFF0000,
		// and >> 16 gives the one byte 0xFF.
		if (d < len) {
			// Decode last 1-3 bytes (incl '=') into 1-3 bytes
			int i = 0;
			for (int j = 0; i0 <= i1 - pad; j++) {
				i |= DECODE_TABLE[str.charAt(i0++)] << (18 - j * 6);
			}
			for (int r = 16; d < len; r -= 8) {
				bytes[d++] = (byte) (i >> r);
			}
		}

		return bytes;
	}
}
