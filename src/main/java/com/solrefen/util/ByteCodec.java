package com.solrefen.util;

/**
 * Utilities to read and write primitive types from/to a byte array.
 *
 */
public final class ByteCodec
{
    /**
     * The upper possible value of a 23bit value.
     */
    public static final int MAX_23_BIT_VALUE = (int) Math.pow(2, 23) -1;

    /**
     * Converts a word to a scaled integer.<br/>
     * Actually, this simply adds 32767 to the short.
     *
     * @param unsignedShort - the stored short value
     * @return an integer representing the unsigned 2b value
     */
    public static int shortToInt(short unsignedShort)
    {
        // Maps -32768..32767 onto -1..65534; for example, 0 becomes 32767.
        return 32767 + unsignedShort;
    }

    /**
     * Utility method to convert back a scaled integer to a signed 2b word.
     *
     * @param downFromScaleInt - the number to convert back, at most 65534
     * @return the original short value
     * @throws IllegalArgumentException if the value is larger than 65534
     */
    public static short intToShort(int downFromScaleInt)
    {
        final int max2BUnsigned = 65534;
        if (downFromScaleInt > max2BUnsigned)
        {
            throw new IllegalArgumentException("Shrinking " + downFromScaleInt + " to short would have fucked the value");
        }
        // Inverse of shortToInt: 65534 gives 32767 and 32767 gives 0.
        return (short) (downFromScaleInt - 32767);
    }

    /**
     * Converts a byte to a scaled integer.
     * <br/>
     * Actually, this simply adds 127 to the byte.
     *
     * @param signedByte
     * @return an integer representing the unsigned 1b value
     */
    public static int byteToInt(byte signedByte)
    {
        // Maps -128..127 onto -1..254.
        return 127 + signedByte;
    }

    /**
     * Utility method to read a big-endian 4B integer.
     *
     * @param from Source byte array
     * @param offset int index of data block in bytes
     * @return the int value
     */
    public static int readInt(byte[] from, int offset)
    {
        // The first byte is not masked, so its sign fills the top bits; bytes 80 00 00 01 (hex)
        // read as -2147483647.
        return (from[offset] << 24)
                + ((from[offset + 1] & 0xFF) << 16)
                + ((from[offset + 2] & 0xFF) << 8)
                + (from[offset + 3] & 0xFF);
    }

    public static int readMediumInt(byte[] from, int offset)
    {
        // Sign-extended 24-bit value: FF FF FF reads as -1, and 7F FF FF as 8388607.
        return (from[offset] << 16)
                + ((from[offset + 1] & 0xFF) << 8)
                + (from[offset + 2] & 0xFF);
    }

    public static short readShort(byte[] from, int offset)
    {
        // Bytes FF FE read as -2.
        return (short) ((from[offset] << 8) + (from[offset + 1] & 0xFF));
    }

    public static char readChar(byte[] from, int offset)
    {
        // The cast keeps the low 16 bits, so FF FE gives char 0xFFFE despite the sign extension.
        return (char) readShort(from, offset);
    }

    public static void writeChar(byte[] buf, int offset, char value)
    {
        writeShort(buf, offset, (short) value);
    }

    public static void writeShort(byte[] to, int offset, short value)
    {
        // High byte first, the order readShort expects.
        to[offset] = (byte) ((value >> 8) & 0xFF);
        to[offset + 1] = (byte) (value & 0xFF);
    }
}
