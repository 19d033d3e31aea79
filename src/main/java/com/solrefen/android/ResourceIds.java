/*
 * Mirrors raw resource ids from R.raw; a raw resource is read as a byte stream through
 * Resources.openRawResource, and the five xmasNote ids name one file per note, C through G.
 */
package com.solrefen.android;

/** Raw resource ids read by the code. */
public final class ResourceIds {
    public static final int clientResource = R.raw.client_resource;
    public static final int defaultAutoCorrectionSound = R.raw.default_auto_correction_sound;
    public static final int xmasNoteC = R.raw.xmas_note_c;
    public static final int xmasNoteD = R.raw.xmas_note_d;
    public static final int xmasNoteE = R.raw.xmas_note_e;
    public static final int xmasNoteF = R.raw.xmas_note_f;
    public static final int xmasNoteG = R.raw.xmas_note_g;
}
