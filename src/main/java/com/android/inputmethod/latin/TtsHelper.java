/*
 * Process-wide text-to-speech wrapper held in one static instance. init creates the TextToSpeech
 * engine once and selects a locale. onInit marks the engine ready and replays any text queued
 * before then. speak talks only when the engine is ready and the stored locale matches the
 * requested one with a recorded language status; otherwise the text stays pending. shutdown
 * releases the engine and drops the instance, after which init must run again.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.Locale;

public final class TtsHelper implements TextToSpeech.OnInitListener
{
    private Locale locale;
    private TextToSpeech tts;
    private boolean ready;
    private String pendingText;
    private int lastStatus;
    private static TtsHelper sInstance;

    public static void init(Context ctx, Locale loc)
    {
        if (sInstance == null)
        {
            sInstance = new TtsHelper();
            sInstance.tts = new TextToSpeech(ctx, sInstance);
        }
        // setLocale runs on every init call, so a repeated init only changes the language.
        setLocale(loc);
    }

    private TtsHelper() {}

    @Override
    public final void onInit(int status)
    {
        try
        {
            switch (status)
            {
                case TextToSpeech.SUCCESS:
                case TextToSpeech.ERROR:
                    ready = true;
                    if (!TextUtils.isEmpty(pendingText))
                    {
                        // Text queued by an earlier speak call is replayed with the current locale
                        // once the engine is up.
                        speak(pendingText, locale);
                    }
                    break;
                case TextToSpeech.STOPPED:
                    ready = false;
                    break;
            }
        }
        catch (Exception e)
        {
            ready = false;
        }
    }

    public static boolean speak(String text, final Locale loc)
    {
        boolean retval = false;
        if (text == null || loc == null)
        {
            // Null text or locale reports success without speaking and leaves pending text
            // untouched.
            retval = true;
        }
        else
        {
            if (isAvailable() && sInstance.ready)
            {
                // Requires a language status above STOPPED from setLocale and a positive match
                // score between the stored and requested locales; stop plus QUEUE_FLUSH drop
                // anything still being spoken.
                if (sInstance.locale != null && sInstance.lastStatus > TextToSpeech.STOPPED
                        && LocaleMatcher.matchLocaleScore(sInstance.locale.toString(), loc.toString()) > 0)
                {
                    if (sInstance.tts.isSpeaking())
                    {
                        sInstance.tts.stop();
                    }
                    retval = sInstance.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null) == TextToSpeech.SUCCESS;
                }
                else
                {
                    // On a locale mismatch nothing is spoken; the locale is switched and the text
                    // is kept pending below.
                    setLocale(loc);
                }
            }
            // Unspoken text is kept as pendingText whenever an engine exists, including before it
            // is ready; a successful call clears it.
            if (isAvailable())
            {
                if (!retval)
                {
                    sInstance.pendingText = text;
                }
                else
                {
                    sInstance.pendingText = null;
                }
            }
        }
        return retval;
    }

    public static boolean isAvailable()
    {
        return sInstance != null && sInstance.tts != null;
    }

    public static void setLocale(final Locale loc)
    {
        if (sInstance != null)
        {
            // Reset to STOPPED so speak() is blocked until a language status is recorded below.
            sInstance.lastStatus = TextToSpeech.STOPPED;
            if (loc != null)
            {
                sInstance.locale = loc;
                // setLanguage is called only when the engine has no language or its language
                // scores zero against the new one.
                if (sInstance.tts != null && loc != null && (sInstance.tts.getLanguage() == null || LocaleMatcher.matchLocaleScore(loc.toString(), sInstance.tts.getLanguage().toString()) == 0))
                {
                    int result = sInstance.tts.isLanguageAvailable(sInstance.locale);
                    switch (result)
                    {
                        case TextToSpeech.LANG_AVAILABLE:
                        case TextToSpeech.LANG_MISSING_DATA:
                        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                            // lastStatus takes the setLanguage result, so a result not above
                            // STOPPED keeps speak blocked.
                            sInstance.lastStatus = sInstance.tts.setLanguage(sInstance.locale);
                            sInstance.ready = true;
                            break;
                        default:
                            sInstance.ready = false;
                            break;
                    }
                }
                else if (sInstance.tts != null)
                {
                    // The engine already uses a matching language, so it counts as available.
                    sInstance.lastStatus = TextToSpeech.LANG_AVAILABLE;
                }
            }
        }
    }

    /** Stops what is being said; the engine stays for the next word. */
    public static void stop()
    {
        if (isAvailable())
        {
            sInstance.tts.stop();
        }
    }

    public static void shutdown()
    {
        if (sInstance != null)
        {
            if (sInstance.tts != null)
            {
                sInstance.tts.stop();
                sInstance.tts.shutdown();
                sInstance.tts = null;
                sInstance.pendingText = null;
                sInstance.locale = null;
                sInstance.lastStatus = TextToSpeech.STOPPED;
            }
        }
        // The instance is dropped even without an engine, so the next init builds a fresh one.
        sInstance = null;
    }
}
