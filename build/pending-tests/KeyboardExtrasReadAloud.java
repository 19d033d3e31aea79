// Pending: goes into src/test/java/com/android/inputmethod/latin/KeyboardExtrasTest.java (imports
// android.speech.tts.TextToSpeech, org.robolectric.shadows.ShadowTextToSpeech, java.util.Locale) once
// LatinIME.setReadWordsMode starts the speech engine:
//     if (keyFeedbackManager.setReadMode(mode)) { TtsHelper.init(this, inputLocale); }
    @Test
    public void typedWordsAreReadAloud() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        set("selected_languages", "en_US");
        set("read_words", "always");
        open();
        type("hello ");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Hello", shadowOf(tts).getLastSpokenText());
    }

