package com.solrefen.android;

import android.content.Context;
import android.content.Intent;

/**
 * Checks whether speech recognition is available. The recognizer class is
 * looked up by reflection so that devices without it are handled.
 */
public final class SpeechRecognitionSupport {
    /**
     * Null when the platform lacks SpeechRecognizer; the lookup runs once, at class load.
     */
    private static Class recognizerClass;
    
    static {
        try {
            recognizerClass = Class.forName("android.speech.SpeechRecognizer");
        } catch (ClassNotFoundException ex) {
        }
    }
    
    /**
     * True only when the recognizer class exists and at least one activity handles
     * RECOGNIZE_SPEECH. Any throwable yields false.
     */
    public static boolean isAvailable(Context context) {
        
        try {
            if (recognizerClass != null &&
                        context.getPackageManager()
                            .queryIntentActivities(
                                new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0)
                                .size() != 0) {
                return true;
            }
        } catch (Throwable ex) {
        }
        return false;
    }
}
