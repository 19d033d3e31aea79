/*
 * Maps a smiley index from 0 to 16 to its drawable resource id through a fixed table, which
 * SmileyManager reads in index order.
 */
package com.solrefen.android.emoji;

import com.solrefen.android.DrawableIds;

final class SmileyResources {
	
	/**
	 * Table order defines the index and has to line up with the smiley texts array.
	 */
	private static final int[] IMAGE_IDS = new int[] { 
		DrawableIds.smiley_0, 
		DrawableIds.smiley_1, 
		DrawableIds.smiley_2, 
		DrawableIds.smiley_3, 
		DrawableIds.smiley_4,
		DrawableIds.smiley_5, 
		DrawableIds.smiley_6,
		DrawableIds.smiley_7, 
		DrawableIds.smiley_8, 
		DrawableIds.smiley_9, 
		DrawableIds.smiley_10, 
		DrawableIds.smiley_11, 
		DrawableIds.smiley_12, 
		DrawableIds.smiley_13, 
		DrawableIds.smiley_14, 
		DrawableIds.smiley_15, 
		DrawableIds.smiley_16 };

	/**
	 * Each SMILEY_n equals its position in IMAGE_IDS.
	 */
	public static int SMILEY_0 = 0;
	public static int SMILEY_1 = 1;
	public static int SMILEY_2 = 2;
	public static int SMILEY_3 = 3;
	public static int SMILEY_4 = 4;
	public static int SMILEY_5 = 5;
	public static int SMILEY_6 = 6;
	public static int SMILEY_7 = 7;
	public static int SMILEY_8 = 8;
	public static int SMILEY_9 = 9;
	public static int SMILEY_10 = 10;
	public static int SMILEY_11 = 11;
	public static int SMILEY_12 = 12;
	public static int SMILEY_13 = 13;
	public static int SMILEY_14 = 14;
	public static int SMILEY_15 = 15;
	public static int SMILEY_16 = 16;
	
	/**
	 * An index outside 0 to 16 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getImageId(int i) { 
		return IMAGE_IDS[i];
	}
	
}
