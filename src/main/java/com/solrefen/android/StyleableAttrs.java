/*
 * Holds only data: public static final int arrays of attribute resource ids, with no methods and
 * no other state. Each non-empty array lists its ids in ascending numeric order, and some ids
 * appear in more than one array at different positions. When such an array is passed to
 * obtainStyledAttributes, the returned TypedArray is indexed by position in that array. Inserting,
 * removing or reordering an entry therefore shifts the index of every later entry in that array,
 * though not in the others.
 */
package com.solrefen.android;

// Attribute id arrays of the styleable resources.
public final class StyleableAttrs {
    /**
     * Four consecutive ids, 0x7f0101cd through 0x7f0101d0, at indices 0 to 3.
     */
    public static final int[] attrGroup1 = new int[] {
        0x7f0101cd,
        0x7f0101ce,
        0x7f0101cf,
        0x7f0101d0
    };
    /**
     * Twelve consecutive ids, 0x7f0101b7 through 0x7f0101c2. Index k holds 0x7f0101b7 + k, so
     * index 11 is 0x7f0101c2.
     */
    public static final int[] attrGroup2 = new int[] {
        0x7f0101b7,
        0x7f0101b8,
        0x7f0101b9,
        0x7f0101ba,
        0x7f0101bb,
        0x7f0101bc,
        0x7f0101bd,
        0x7f0101be,
        0x7f0101bf,
        0x7f0101c0,
        0x7f0101c1,
        0x7f0101c2
    };
    /**
     * Five consecutive ids, 0x7f010199 through 0x7f01019d. attrGroup11 sits just below this range
     * and attrGroup31 just above it.
     */
    public static final int[] attrGroup3 = new int[] {
        0x7f010199,
        0x7f01019a,
        0x7f01019b,
        0x7f01019c,
        0x7f01019d
    };
    /**
     * Nineteen consecutive ids, 0x7f010045 through 0x7f010057, since 0x57 - 0x45 = 18 and adding
     * one gives 19. attrGroup9 and attrGroup22 reuse some of these ids at other positions.
     */
    public static final int[] attrGroup4 = new int[] {
        0x7f010045,
        0x7f010046,
        0x7f010047,
        0x7f010048,
        0x7f010049,
        0x7f01004a,
        0x7f01004b,
        0x7f01004c,
        0x7f01004d,
        0x7f01004e,
        0x7f01004f,
        0x7f010050,
        0x7f010051,
        0x7f010052,
        0x7f010053,
        0x7f010054,
        0x7f010055,
        0x7f010056,
        0x7f010057
    };
    /**
     * Single id, so its only valid index is 0.
     */
    public static final int[] attrGroup5 = new int[] {
        0x010100b3
    };
    /**
     * Seven consecutive ids, 0x7f010020 through 0x7f010026, continuing right after attrGroup23's
     * last id.
     */
    public static final int[] attrGroup6 = new int[] {
        0x7f010020,
        0x7f010021,
        0x7f010022,
        0x7f010023,
        0x7f010024,
        0x7f010025,
        0x7f010026
    };
    /**
     * Single id at index 0; it also appears in attrGroup40.
     */
    public static final int[] attrGroup7 = new int[] {
        0x0101013f
    };
    /**
     * Empty array, length 0, so it offers no index at all.
     */
    public static final int[] attrGroup8 = new int[] {
    };
    /**
     * All five ids also appear in attrGroup4, at other positions. For example 0x7f01004a is index
     * 1 here but index 5 in attrGroup4, so an index from one array cannot be reused with the
     * other.
     */
    public static final int[] attrGroup9 = new int[] {
        0x7f010046,
        0x7f01004a,
        0x7f01004b,
        0x7f01004f,
        0x7f010051
    };
    /**
     * Two consecutive ids; attrGroup13 holds the next id after 0x7f01008b.
     */
    public static final int[] attrGroup10 = new int[] {
        0x7f01008a,
        0x7f01008b
    };
    /**
     * Two ids, 0x7f010197 and 0x7f010198, lying between attrGroup28's end and attrGroup3's start.
     */
    public static final int[] attrGroup11 = new int[] {
        0x7f010197,
        0x7f010198
    };
    /**
     * Nine ids: two in the 0x0101 range, then seven in the 0x7f0101e5 range with gaps at
     * 0x7f0101e6 and 0x7f0101e8. The ids at indices 2 and 3 also appear in attrGroup21.
     */
    public static final int[] attrGroup12 = new int[] {
        0x010100c4,
        0x010100d4,
        0x7f0101e5,
        0x7f0101e7,
        0x7f0101e9,
        0x7f0101ea,
        0x7f0101eb,
        0x7f0101ec,
        0x7f0101ed
    };
    /**
     * Single id between attrGroup10's end and attrGroup20's start.
     */
    public static final int[] attrGroup13 = new int[] {
        0x7f01008d
    };
    /**
     * Single id at index 0.
     */
    public static final int[] attrGroup14 = new int[] {
        0x7f0101c8
    };
    /**
     * Four consecutive ids, 0x7f0101c3 through 0x7f0101c6.
     */
    public static final int[] attrGroup15 = new int[] {
        0x7f0101c3,
        0x7f0101c4,
        0x7f0101c5,
        0x7f0101c6
    };
    /**
     * Single id at index 0.
     */
    public static final int[] attrGroup16 = new int[] {
        0x0101004c
    };
    /**
     * Four ids: three in the 0x0101 range, two of which are also in attrGroup40, followed by
     * 0x7f0101ca at index 3.
     */
    public static final int[] attrGroup17 = new int[] {
        0x010100e0,
        0x01010129,
        0x010103a5,
        0x7f0101ca
    };
    /**
     * Twelve consecutive ids, 0x7f010183 through 0x7f01018e, starting right after attrGroup19's
     * last id.
     */
    public static final int[] attrGroup18 = new int[] {
        0x7f010183,
        0x7f010184,
        0x7f010185,
        0x7f010186,
        0x7f010187,
        0x7f010188,
        0x7f010189,
        0x7f01018a,
        0x7f01018b,
        0x7f01018c,
        0x7f01018d,
        0x7f01018e
    };
    /**
     * Thirteen consecutive ids, 0x7f010176 through 0x7f010182, since 0x182 - 0x176 = 12 and adding
     * one gives 13.
     */
    public static final int[] attrGroup19 = new int[] {
        0x7f010176,
        0x7f010177,
        0x7f010178,
        0x7f010179,
        0x7f01017a,
        0x7f01017b,
        0x7f01017c,
        0x7f01017d,
        0x7f01017e,
        0x7f01017f,
        0x7f010180,
        0x7f010181,
        0x7f010182
    };
    /**
     * The largest array: 232 consecutive ids from 0x7f01008e to 0x7f010175, so index k holds
     * 0x7f01008e + k. For example index 16 is 0x7f01009e and index 231 is 0x7f010175.
     */
    public static final int[] attrGroup20 = new int[] {
        0x7f01008e,
        0x7f01008f,
        0x7f010090,
        0x7f010091,
        0x7f010092,
        0x7f010093,
        0x7f010094,
        0x7f010095,
        0x7f010096,
        0x7f010097,
        0x7f010098,
        0x7f010099,
        0x7f01009a,
        0x7f01009b,
        0x7f01009c,
        0x7f01009d,
        0x7f01009e,
        0x7f01009f,
        0x7f0100a0,
        0x7f0100a1,
        0x7f0100a2,
        0x7f0100a3,
        0x7f0100a4,
        0x7f0100a5,
        0x7f0100a6,
        0x7f0100a7,
        0x7f0100a8,
        0x7f0100a9,
        0x7f0100aa,
        0x7f0100ab,
        0x7f0100ac,
        0x7f0100ad,
        0x7f0100ae,
        0x7f0100af,
        0x7f0100b0,
        0x7f0100b1,
        0x7f0100b2,
        0x7f0100b3,
        0x7f0100b4,
        0x7f0100b5,
        0x7f0100b6,
        0x7f0100b7,
        0x7f0100b8,
        0x7f0100b9,
        0x7f0100ba,
        0x7f0100bb,
        0x7f0100bc,
        0x7f0100bd,
        0x7f0100be,
        0x7f0100bf,
        0x7f0100c0,
        0x7f0100c1,
        0x7f0100c2,
        0x7f0100c3,
        0x7f0100c4,
        0x7f0100c5,
        0x7f0100c6,
        0x7f0100c7,
        0x7f0100c8,
        0x7f0100c9,
        0x7f0100ca,
        0x7f0100cb,
        0x7f0100cc,
        0x7f0100cd,
        0x7f0100ce,
        0x7f0100cf,
        0x7f0100d0,
        0x7f0100d1,
        0x7f0100d2,
        0x7f0100d3,
        0x7f0100d4,
        0x7f0100d5,
        0x7f0100d6,
        0x7f0100d7,
        0x7f0100d8,
        0x7f0100d9,
        0x7f0100da,
        0x7f0100db,
        0x7f0100dc,
        0x7f0100dd,
        0x7f0100de,
        0x7f0100df,
        0x7f0100e0,
        0x7f0100e1,
        0x7f0100e2,
        0x7f0100e3,
        0x7f0100e4,
        0x7f0100e5,
        0x7f0100e6,
        0x7f0100e7,
        0x7f0100e8,
        0x7f0100e9,
        0x7f0100ea,
        0x7f0100eb,
        0x7f0100ec,
        0x7f0100ed,
        0x7f0100ee,
        0x7f0100ef,
        0x7f0100f0,
        0x7f0100f1,
        0x7f0100f2,
        0x7f0100f3,
        0x7f0100f4,
        0x7f0100f5,
        0x7f0100f6,
        0x7f0100f7,
        0x7f0100f8,
        0x7f0100f9,
        0x7f0100fa,
        0x7f0100fb,
        0x7f0100fc,
        0x7f0100fd,
        0x7f0100fe,
        0x7f0100ff,
        0x7f010100,
        0x7f010101,
        0x7f010102,
        0x7f010103,
        0x7f010104,
        0x7f010105,
        0x7f010106,
        0x7f010107,
        0x7f010108,
        0x7f010109,
        0x7f01010a,
        0x7f01010b,
        0x7f01010c,
        0x7f01010d,
        0x7f01010e,
        0x7f01010f,
        0x7f010110,
        0x7f010111,
        0x7f010112,
        0x7f010113,
        0x7f010114,
        0x7f010115,
        0x7f010116,
        0x7f010117,
        0x7f010118,
        0x7f010119,
        0x7f01011a,
        0x7f01011b,
        0x7f01011c,
        0x7f01011d,
        0x7f01011e,
        0x7f01011f,
        0x7f010120,
        0x7f010121,
        0x7f010122,
        0x7f010123,
        0x7f010124,
        0x7f010125,
        0x7f010126,
        0x7f010127,
        0x7f010128,
        0x7f010129,
        0x7f01012a,
        0x7f01012b,
        0x7f01012c,
        0x7f01012d,
        0x7f01012e,
        0x7f01012f,
        0x7f010130,
        0x7f010131,
        0x7f010132,
        0x7f010133,
        0x7f010134,
        0x7f010135,
        0x7f010136,
        0x7f010137,
        0x7f010138,
        0x7f010139,
        0x7f01013a,
        0x7f01013b,
        0x7f01013c,
        0x7f01013d,
        0x7f01013e,
        0x7f01013f,
        0x7f010140,
        0x7f010141,
        0x7f010142,
        0x7f010143,
        0x7f010144,
        0x7f010145,
        0x7f010146,
        0x7f010147,
        0x7f010148,
        0x7f010149,
        0x7f01014a,
        0x7f01014b,
        0x7f01014c,
        0x7f01014d,
        0x7f01014e,
        0x7f01014f,
        0x7f010150,
        0x7f010151,
        0x7f010152,
        0x7f010153,
        0x7f010154,
        0x7f010155,
        0x7f010156,
        0x7f010157,
        0x7f010158,
        0x7f010159,
        0x7f01015a,
        0x7f01015b,
        0x7f01015c,
        0x7f01015d,
        0x7f01015e,
        0x7f01015f,
        0x7f010160,
        0x7f010161,
        0x7f010162,
        0x7f010163,
        0x7f010164,
        0x7f010165,
        0x7f010166,
        0x7f010167,
        0x7f010168,
        0x7f010169,
        0x7f01016a,
        0x7f01016b,
        0x7f01016c,
        0x7f01016d,
        0x7f01016e,
        0x7f01016f,
        0x7f010170,
        0x7f010171,
        0x7f010172,
        0x7f010173,
        0x7f010174,
        0x7f010175
    };
    /**
     * Seven ids: one 0x0101 id shared with attrGroup12, attrGroup39, attrGroup40 and attrGroup41,
     * then 0x7f0101e5 through 0x7f0101e8, 0x7f0101ee and 0x7f0101ef.
     */
    public static final int[] attrGroup21 = new int[] {
        0x010100d4,
        0x7f0101e5,
        0x7f0101e6,
        0x7f0101e7,
        0x7f0101e8,
        0x7f0101ee,
        0x7f0101ef
    };
    /**
     * Three ids: 0x7f01004e, which is index 9 in attrGroup4, then the consecutive pair 0x7f010075
     * and 0x7f010076.
     */
    public static final int[] attrGroup22 = new int[] {
        0x7f01004e,
        0x7f010075,
        0x7f010076
    };
    /**
     * Fourteen consecutive ids, 0x7f010012 through 0x7f01001f. Together with attrGroup44 through
     * attrGroup48 they cover every id from 0x7f010000 to 0x7f01001f with no gaps or overlaps.
     */
    public static final int[] attrGroup23 = new int[] {
        0x7f010012,
        0x7f010013,
        0x7f010014,
        0x7f010015,
        0x7f010016,
        0x7f010017,
        0x7f010018,
        0x7f010019,
        0x7f01001a,
        0x7f01001b,
        0x7f01001c,
        0x7f01001d,
        0x7f01001e,
        0x7f01001f
    };
    /**
     * Six 0x0101 ids. Five of them also appear in attrGroup25 at different indices; 0x010101e0
     * appears only here.
     */
    public static final int[] attrGroup24 = new int[] {
        0x0101000e,
        0x010100d0,
        0x01010194,
        0x010101de,
        0x010101df,
        0x010101e0
    };
    /**
     * Seventeen ids: thirteen in the 0x0101 range, then 0x7f01006d through 0x7f010070 at indices
     * 13 to 16.
     */
    public static final int[] attrGroup25 = new int[] {
        0x01010002,
        0x0101000e,
        0x010100d0,
        0x01010106,
        0x01010194,
        0x010101de,
        0x010101df,
        0x010101e1,
        0x010101e2,
        0x010101e3,
        0x010101e4,
        0x010101e5,
        0x0101026f,
        0x7f01006d,
        0x7f01006e,
        0x7f01006f,
        0x7f010070
    };
    /**
     * Eight ids, all in the 0x0101 range.
     */
    public static final int[] attrGroup26 = new int[] {
        0x010100ae,
        0x0101012c,
        0x0101012d,
        0x0101012e,
        0x0101012f,
        0x01010130,
        0x01010131,
        0x01010435
    };
    /**
     * Eleven consecutive ids, 0x7f0101fe through 0x7f010208, continuing right after attrGroup41's
     * last id.
     */
    public static final int[] attrGroup27 = new int[] {
        0x7f0101fe,
        0x7f0101ff,
        0x7f010200,
        0x7f010201,
        0x7f010202,
        0x7f010203,
        0x7f010204,
        0x7f010205,
        0x7f010206,
        0x7f010207,
        0x7f010208
    };
    /**
     * Eight consecutive ids, 0x7f01018f through 0x7f010196, filling the gap between attrGroup18
     * and attrGroup11.
     */
    public static final int[] attrGroup28 = new int[] {
        0x7f01018f,
        0x7f010190,
        0x7f010191,
        0x7f010192,
        0x7f010193,
        0x7f010194,
        0x7f010195,
        0x7f010196
    };
    /**
     * Single id at index 0.
     */
    public static final int[] attrGroup29 = new int[] {
        0x01010076
    };
    /**
     * Five ids: three in the 0x0101 range, then the consecutive pair 0x7f01007a and 0x7f01007b.
     */
    public static final int[] attrGroup30 = new int[] {
        0x0101011f,
        0x01010220,
        0x01010264,
        0x7f01007a,
        0x7f01007b
    };
    /**
     * Four consecutive ids, 0x7f01019e through 0x7f0101a1; attrGroup35 follows directly after
     * them.
     */
    public static final int[] attrGroup31 = new int[] {
        0x7f01019e,
        0x7f01019f,
        0x7f0101a0,
        0x7f0101a1
    };
    /**
     * Ten ids: six in the 0x0101 range, then 0x7f010071 through 0x7f010074 at indices 6 to 9.
     */
    public static final int[] attrGroup32 = new int[] {
        0x010100af,
        0x01010175,
        0x01010176,
        0x01010262,
        0x010102ac,
        0x010102ad,
        0x7f010071,
        0x7f010072,
        0x7f010073,
        0x7f010074
    };
    /**
     * Fourteen consecutive ids, 0x7f0101d1 through 0x7f0101de. attrGroup43 continues from
     * 0x7f0101df.
     */
    public static final int[] attrGroup33 = new int[] {
        0x7f0101d1,
        0x7f0101d2,
        0x7f0101d3,
        0x7f0101d4,
        0x7f0101d5,
        0x7f0101d6,
        0x7f0101d7,
        0x7f0101d8,
        0x7f0101d9,
        0x7f0101da,
        0x7f0101db,
        0x7f0101dc,
        0x7f0101dd,
        0x7f0101de
    };
    /**
     * Nine ids: 0x7f0101a6 through 0x7f0101ad at indices 0 to 7, then 0x7f0101cc alone at index 8.
     */
    public static final int[] attrGroup34 = new int[] {
        0x7f0101a6,
        0x7f0101a7,
        0x7f0101a8,
        0x7f0101a9,
        0x7f0101aa,
        0x7f0101ab,
        0x7f0101ac,
        0x7f0101ad,
        0x7f0101cc
    };
    /**
     * Three consecutive ids, 0x7f0101a2 through 0x7f0101a4.
     */
    public static final int[] attrGroup35 = new int[] {
        0x7f0101a2,
        0x7f0101a3,
        0x7f0101a4
    };
    /**
     * Nine ids, all in the 0x0101 range; attrGroup39 reuses the ones at indices 0 and 3 as its own
     * indices 0 and 1.
     */
    public static final int[] attrGroup36 = new int[] {
        0x01010095,
        0x01010096,
        0x01010097,
        0x01010098,
        0x01010099,
        0x0101009a,
        0x0101009b,
        0x0101038c,
        0x010103ac
    };
    /**
     * Eight consecutive ids, 0x7f0101af through 0x7f0101b6; attrGroup2 begins at the next id.
     */
    public static final int[] attrGroup37 = new int[] {
        0x7f0101af,
        0x7f0101b0,
        0x7f0101b1,
        0x7f0101b2,
        0x7f0101b3,
        0x7f0101b4,
        0x7f0101b5,
        0x7f0101b6
    };
    /**
     * Seven ids: 0x7f010067 through 0x7f01006c at indices 0 to 5, then 0x7f0101cb at index 6.
     */
    public static final int[] attrGroup38 = new int[] {
        0x7f010067,
        0x7f010068,
        0x7f010069,
        0x7f01006a,
        0x7f01006b,
        0x7f01006c,
        0x7f0101cb
    };
    /**
     * Fifteen ids: three in the 0x0101 range, 0x7f0101e6, then the eleven consecutive ids
     * 0x7f0101f0 through 0x7f0101fa at indices 4 to 14.
     */
    public static final int[] attrGroup39 = new int[] {
        0x01010095,
        0x01010098,
        0x010100d4,
        0x7f0101e6,
        0x7f0101f0,
        0x7f0101f1,
        0x7f0101f2,
        0x7f0101f3,
        0x7f0101f4,
        0x7f0101f5,
        0x7f0101f6,
        0x7f0101f7,
        0x7f0101f8,
        0x7f0101f9,
        0x7f0101fa
    };
    /**
     * Seventy ids, all in the 0x0101 range and not consecutive. Several of them also appear in
     * attrGroup7, attrGroup12, attrGroup17, attrGroup21, attrGroup25, attrGroup39, attrGroup41 and
     * attrGroup42.
     */
    public static final int[] attrGroup40 = new int[] {
        0x01010063,
        0x01010064,
        0x01010065,
        0x01010066,
        0x01010067,
        0x01010068,
        0x01010069,
        0x0101007f,
        0x010100c4,
        0x010100d0,
        0x010100d1,
        0x010100d2,
        0x010100d3,
        0x010100d4,
        0x010100d5,
        0x010100d6,
        0x010100d7,
        0x010100d8,
        0x010100d9,
        0x010100da,
        0x010100db,
        0x010100dc,
        0x010100dd,
        0x010100de,
        0x010100df,
        0x010100e0,
        0x010100e1,
        0x010100e2,
        0x010100e3,
        0x010100e4,
        0x010100e5,
        0x010100e6,
        0x010100e7,
        0x010100e8,
        0x010100e9,
        0x010100fb,
        0x010100fc,
        0x0101012b,
        0x0101013f,
        0x01010140,
        0x01010215,
        0x01010216,
        0x0101024e,
        0x0101025e,
        0x0101026f,
        0x01010273,
        0x010102a8,
        0x010102a9,
        0x010102aa,
        0x010102c1,
        0x010102c4,
        0x0101031f,
        0x01010320,
        0x01010321,
        0x01010322,
        0x01010323,
        0x01010324,
        0x01010325,
        0x01010326,
        0x01010327,
        0x01010328,
        0x01010334,
        0x0101033c,
        0x01010354,
        0x010103a5,
        0x010103b0,
        0x010103b1,
        0x010103b2,
        0x010103b3,
        0x010103b4
    };
    /**
     * Five ids: 0x010100d4, 0x7f0101e6, then 0x7f0101fb through 0x7f0101fd, which continue from
     * attrGroup39's last id.
     */
    public static final int[] attrGroup41 = new int[] {
        0x010100d4,
        0x7f0101e6,
        0x7f0101fb,
        0x7f0101fc,
        0x7f0101fd
    };
    /**
     * Three ids: 0x010100da, also in attrGroup40, then 0x7f010058 and 0x7f010059, right after
     * attrGroup4's last id.
     */
    public static final int[] attrGroup42 = new int[] {
        0x010100da,
        0x7f010058,
        0x7f010059
    };
    /**
     * Six consecutive ids, 0x7f0101df through 0x7f0101e4, ending just below attrGroup12's and
     * attrGroup21's 0x7f0101e5.
     */
    public static final int[] attrGroup43 = new int[] {
        0x7f0101df,
        0x7f0101e0,
        0x7f0101e1,
        0x7f0101e2,
        0x7f0101e3,
        0x7f0101e4
    };
    /**
     * Single id, 0x7f010007, between attrGroup46's end and attrGroup47's start.
     */
    public static final int[] attrGroup44 = new int[] {
        0x7f010007
    };
    /**
     * Four consecutive ids, 0x7f01000c through 0x7f01000f.
     */
    public static final int[] attrGroup45 = new int[] {
        0x7f01000c,
        0x7f01000d,
        0x7f01000e,
        0x7f01000f
    };
    /**
     * Seven consecutive ids, 0x7f010000 through 0x7f010006, the lowest ids in this class.
     */
    public static final int[] attrGroup46 = new int[] {
        0x7f010000,
        0x7f010001,
        0x7f010002,
        0x7f010003,
        0x7f010004,
        0x7f010005,
        0x7f010006
    };
    /**
     * Four consecutive ids, 0x7f010008 through 0x7f01000b.
     */
    public static final int[] attrGroup47 = new int[] {
        0x7f010008,
        0x7f010009,
        0x7f01000a,
        0x7f01000b
    };
    /**
     * Two ids, 0x7f010010 and 0x7f010011; attrGroup23 begins at the next id.
     */
    public static final int[] attrGroup48 = new int[] {
        0x7f010010,
        0x7f010011
    };
}
