/*
 * Packs a partial word's accumulators into 14 bytes per node, starting at position times 14. Bytes
 * 0-3 hold the node index, byte 4 the skip position, bytes 5-6 the typo sum, 7 the corner count, 8
 * the very-slow count, 9 the double-letter count and 10-13 the distance; multi-byte fields are
 * big-endian. writeInitialNode fills a starting node, and writeNode derives each field from a
 * predecessor node plus this step's increment. When the offset lies past the array, the getters
 * print a message and return 0 or -1.
 */
package com.solrefen.decode.model;

// this class encodes some accumulators about a partial word so we can store it
// in a byte array and remove the Object overhead
public final class TrieNodeCodec {
	/**
	 * Writes the low byte at offset +3 and shifts right each step, so 300 (0x12C) at position 2
	 * lands as 00 00 01 2C in bytes 28 to 31.
	 */
	private static void setNodeIndex(int position, byte[] data, int value) {
		data[position * 14 + 0 + 3] = (byte) (value & 0xff);
		value = value >> 8;
		data[position * 14 + 0 + 2] = (byte) (value & 0xff);
		value = value >> 8;
		data[position * 14 + 0 + 1] = (byte) (value & 0xff);
		value = value >> 8;
		data[position * 14 + 0] = (byte) (value & 0xff);
	}
	public final static int getNodeIndex(int position, byte[] data) {
		if (position * 14 + 0 + 3 > data.length) {
			System.out.println("TrieversingMatch overflow");
			return -1;
		}
		// The top byte is left signed so the shift restores negative values such as -1; the lower
		// bytes are masked to 0..255.
		int ch4 = data[position * 14 + 0];
		int ch3 = data[position * 14 + 0 + 1] & 0xff;
		int ch2 = data[position * 14 + 0 + 2] & 0xff;
		int ch1 = data[position * 14 + 0 + 3] & 0xff;
		return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
	}
	private static void setSkipPosition(int position, byte[] data, int value) {
		// Rejects values above 254 with IllegalArgumentException; the getter masks the byte back
		// to 0..255.
		if (value > 254) {
			throw new IllegalArgumentException("Shrinking " + value + " to byte would have fucked the value");
		}
		data[position * 14 + 4] = (byte) value;
	}
	public final static short getSkipPosition(int position, byte[] data) {
		int offset = position * 14 + 4;
		if ((offset + 1) > data.length) {
			System.out.println("TrieversingMatch overflow in getSkipPosition");
			return 0;
		}
		return (short) (data[offset] & 0xff);
	}
	private static void setTypoSum(int position, byte[] data, int value) {
		if (value > 65535) {
			throw new IllegalArgumentException("Shrinking " + value + " to byte would have fucked the value");
		}
		// Stores the high byte first, e.g. 300 becomes 0x01 then 0x2C.
		data[position * 14 + 5] = (byte) ((value >> 8) & 0xff);
		data[position * 14 + 6] = (byte) (value & 0xff);
	}
	public final static int getTypoSum(int position, byte[] data) {
		int offset = position * 14 + 5;
		if ((offset + 1) > data.length) {
			System.out.println("TrieversingMatch overflow in getTypoSum");
			return 0;
		}
		int ch2 = data[offset];
		int ch1 = data[offset + 1] & 0xff;
		// The cast to short keeps the result within -32768..32767.
		return (short) ((ch2 << 8) + ch1);
	}

	private static void setCornerCount(int position, byte[] data, int value) {
		if (value > 254) {
			throw new IllegalArgumentException("Shrinking " + value + " to byte would have fucked the value");
		}
		data[position * 14 + 7] = (byte) (value);
	}
	public final static short getCornerCount(int position, byte[] data) {
		int offset = position * 14 + 7;
		if ((offset + 1) > data.length) {
			System.out.println("TrieversingMatch overflow in getCornerCount");
			return 0;
		}
		return (short) (data[offset] & 0xff);
	}
	/**
	 * writeNode stores this byte. writeInitialNode writes byte 8 as 0.
	 */
	public final static short getVerySlowCount(int position, byte[] data) {
		int offset = position * 14 + 8;
		if ((offset + 1) > data.length) {
			System.out.println("TrieversingMatch overflow in getVerySlowCount");
			return 0;
		}
		return (short) (data[offset] & 0xff);
	}
	private static void setDoubleLetterCount(int position, byte[] data, int value) {
		if (value > 254) {
			throw new IllegalArgumentException("Shrinking " + value + " to byte would have fucked the value");
		}
		data[position * 14 + 9] = (byte) (value);
	}
	public final static short getDoubleLetterCount(int position, byte[] data) {
		int offset = position * 14 + 9;
		if ((offset + 1) > data.length) {
			System.out.println("TrieversingMatch overflow in getDoubleLetterCount");
			return 0;
		}
		return (short) (data[offset] & 0xff);
	}

	private static void setDistance(int position, byte[] data, int value) {
		data[position * 14 + 10 + 3] = (byte) (value & 0xff);
		value = value >> 8;
		data[position * 14 + 10 + 2] = (byte) (value & 0xff);
		value = value >> 8;
		data[position * 14 + 10 + 1] = (byte) (value & 0xff);
		value = value >> 8;
		data[position * 14 + 10] = (byte) (value & 0xff);
	}
	public final static int getDistance(int position, byte[] data) {
		if (position * 14 + 10 + 3 > data.length) {
			System.out.println("TrieversingMatch overflow in getDistance");
			return -1;
		}
		int ch4 = data[position * 14 + 10];
		int ch3 = data[position * 14 + 10 + 1] & 0xff;
		int ch2 = data[position * 14 + 10 + 2] & 0xff;
		int ch1 = data[position * 14 + 10 + 3] & 0xff;
		return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
	}

	public static void writeInitialNode(int position, byte[] data, int nodeIndex, SwipePath path, int typoSum,
			boolean isDoubleLetter) {
		setNodeIndex(position, data, nodeIndex);
		setSkipPosition(position, data, 0);
		setTypoSum(position, data, typoSum);
		setCornerCount(position, data, path.isCorner(0) ? 1 : 0);
		// Writes the very-slow byte directly because it has no setter; the corner count starts at
		// 1 only if the path's first point is a corner.
		data[position * 14 + 8] = 0;
		setDoubleLetterCount(position, data, isDoubleLetter ? 1 : 0);
		setDistance(position, data, 0);
	}

	/**
	 * lastPosition and lastData locate the predecessor node. Each count is its value plus this
	 * step's increment, with the corner and very-slow increments tested at skipPosition.
	 */
	public static void writeNode(int position, byte[] data, int lastPosition, byte[] lastData, int nodeIndex,
			SwipePath path, int skipPosition, int typoProximity, boolean isDoubleLetter, int distance) {
		setNodeIndex(position, data, nodeIndex);
		setSkipPosition(position, data, skipPosition);
		setTypoSum(position, data, getTypoSum(lastPosition, lastData) + typoProximity);

		short lastCornerCount = getCornerCount(lastPosition, lastData);
		short currentCornerCount = (short) (lastCornerCount + (path.isCorner(skipPosition) ? 1 : 0));
		setCornerCount(position, data, currentCornerCount);
		int lastVerySlowCount = getVerySlowCount(lastPosition, lastData);
		int newVerySlowCount = (lastVerySlowCount + (path.isVerySlow(skipPosition) ? 1 : 0));
		// Applies the same 254 limit as the one-byte setters, inline because this field has no
		// setter.
		if (newVerySlowCount > 254) {
			throw new IllegalArgumentException("Shrinking " + newVerySlowCount + " to byte would have fucked the value");
		}
		data[position * 14 + 8] = (byte) newVerySlowCount;

		int doubleLetterIncrease = isDoubleLetter ? 1 : 0;
		setDoubleLetterCount(position, data, getDoubleLetterCount(lastPosition, lastData) + doubleLetterIncrease);
		// Distance is cumulative: a predecessor at 120 plus a step of 35 stores 155.
		setDistance(position, data, getDistance(lastPosition, lastData) + distance);
	}
}
