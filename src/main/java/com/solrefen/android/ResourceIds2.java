/*
 * Holds four int constants, each named after its own hexadecimal value.
 */
package com.solrefen.android;

public final class ResourceIds2 {
    public static final int ATTR_7F0101C7 = 0x7f0101c7;
    public static final int ATTR_7F01008E = 0x7f01008e;
    public static final int ATTR_7F0101A5 = 0x7f0101a5;
    public static final int ATTR_7F0101E1 = 0x7f0101e1;
}
