/*
 * Contract for a container that hosts suggestions alongside the keyboard and also receives
 * shift-state events through ShiftStateListener. Callers configure it with the editor attribute,
 * the IME, the keyboard view, settings, the grammar checker and locale options. They feed it
 * suggestion results, committed text and typed words, and control its visibility, enabled state,
 * floating and batch modes and height offset. It reports back its container view, its height,
 * whether it is shown and its current suggestions.
 */
package com.android.inputmethod.latin;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.settings.preferences.SearchButtonMode;
import com.evvofen.android.internal.settings.InputMethodSettings;

import java.util.Locale;

public interface KeyboardContainer extends ShiftStateListener
{

    void startInput(EditorInfo attribute);

    void setSuggestions(SuggestionResult suggestions);

    void setSettings(SearchButtonMode keyboardSettings);

    void setIme(LatinIME ime);

    void setKeyboardView(LatinKeyboardBaseView keyboardViewOptimized, boolean createHolder);

    void setGrammarChecker(InputMethodSettings inputMethodSettings);

    void commitText(String text, boolean correctAllUppercase);

    void reset();

    void setLocale(Locale locale);

    void setLocaleOptions(Locale locale, boolean spellCheck, boolean decapitalize);

    void setVisible(boolean visible);

    void onWord(String lastTypedWord);

    void clearState();

    void setHeightOffset(int keyboardHeightOffset);

    void setEnabled(boolean enabled);

    void refresh();

    void setShowFull(boolean show);

    void onFinish();

    void setSpellCheck(boolean enabled);

    void setRtlEnabled(boolean enabled);

    void flush();

    ViewGroup getContainerView();

    boolean isShown();

    void setFloating(boolean floating);

    void setBatchMode(boolean batchMode);

    int getHeight();

    SuggestionResult getSuggestions();

    void dismiss();

}
