/*
 * Turns predictor answers into suggestion-strip entries and swipe gestures into word lists.
 * requestPrediction sends an async request and stores the composer and the returned timestamp.
 * onPrediction has buildSuggestions drop stale answers, update the composer and map each
 * ScoredWord, then recases, sorts and hands a SuggestionResult to the callback. getPredictedWords
 * copies pointer samples for predict_synchronous. That method runs the swipe predictor, feeds its
 * answer through onPrediction and keeps the top word as the next swipe's left context. The setters
 * hold flags that both paths read.
 */
package com.solrefen.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.inputmethod.suggestions.SuggestionWord;
import com.solrefen.android.touch.KeyProximityMap;
import com.solrefen.android.touch.KeyboardData;
import com.solrefen.android.touch.SwipeInput;
import com.solrefen.api.ApiManager;
import com.solrefen.api.exception.ApiAuthException;
import com.solrefen.api.exception.ApiRequestException;
import com.solrefen.api.exception.ApiResponseException;
import com.solrefen.api.multiplexer.PredictionListener;
import com.solrefen.api.multiplexer.Predictor;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.api.prediction.TextTriple;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction.WordRequest;
import com.android.inputmethod.latin.LocaleMatcher;
import com.android.inputmethod.latin.PointerSamples;
import com.android.inputmethod.latin.StringUtils;
import com.android.inputmethod.latin.SuggestionCapitalizer;
import com.android.inputmethod.latin.WordComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class PredictionHandler implements PredictionListener {
    /**
     * Refilled on every buildSuggestions call; onPrediction receives this same object and copies
     * it before recasing.
     */
    private final ArrayList suggestions;
    private boolean predictEnabled;
    /**
     * Lets buildSuggestions take the scored-prediction branch even when predictEnabled is false,
     * and selects the rejected-first-suggestion case.
     */
    private boolean wordPrediction;
    /**
     * Forwarded unchanged in both asynchronous and synchronous word requests.
     */
    private boolean autoSpace;
    private WordComposer wordComposer = new WordComposer();

    private final SuggestionCallback suggestionCallback;
    /**
     * Set by setLocale. When true, a word "i" becomes "I" and a leading "i'" becomes "I'" in built
     * suggestions.
     */
    private boolean englishLocale;
    private Locale locale = ApiLevel.defaultLocale;
    /**
     * The timestamp returned by the last predictAsync. buildSuggestions returns an empty list for
     * any prediction whose activation time is lower, so answers to superseded requests show
     * nothing.
     */
    private long minTimestamp;
    /**
     * Required, together with predictEnabled or wordPrediction, before buildSuggestions will read
     * a first suggestion's locked, confirmed or rejected state.
     */
    private boolean inputStarted;
    /**
     * A single SwipeInput refilled by setInput for each gesture; its trace is what
     * reportPredictionError logs.
     */
    private final SwipeInput inputSession = new SwipeInput();
    /**
     * Holds the best-scored suggestion of the last swipe prediction (the word committed), which is
     * appended to the left context of the next swipe request. It becomes empty after a swipe that returned no
     * suggestions.
     */
    private String previousWord;

    public PredictionHandler(SuggestionCallback suggestionCallback) {
        this.suggestionCallback = suggestionCallback;
        this.suggestions = new ArrayList(5);
    }

    /**
     * Starts an asynchronous prediction for word, asking for 5 suggestions; the result arrives
     * through onPrediction. The cached text and the capital-case lock are reset first so that
     * state from the previous prediction does not carry over.
     */
    public final void requestPrediction(WordComposer word, TextTriple textTriple, String overrideLanguageCode) {
        try {
            if (word != null) {
                word.setCachedText(null);
                word.setPreserveCapitalCase(false);
            }
            // onPrediction reads this field, so a newer request changes which word a pending
            // answer is applied to.
            this.wordComposer = word;
            // The current language always goes with the request, alongside any override code from
            // the caller.
            final String languageCode = LanguageManager.getInstance().getCurrentLanguage();
            final Predictor predictor = ApiManager.getPredictor();
            // With no predictor nothing is sent and minTimestamp keeps its old value.
            if (predictor != null) {

                // Asks for 5 suggestions. A null word makes getAllTypedChars throw, which reaches
                // the generic catch below.
                minTimestamp = predictor.predictAsync(new WordRequest(textTriple.getFirst(), textTriple.getSecond(), word.getAllTypedChars(), this,
                        autoSpace, 5, predictEnabled, true, languageCode, overrideLanguageCode));

            }

        } catch (ApiAuthException e) {
        } catch (ApiResponseException e) {
        } catch (ApiRequestException e) {
        } catch (Exception e) {
            // Only exceptions outside the three API types are logged; the API exceptions above are
            // dropped without output.
            Log.e("AItypeDictionary", "Prediction exeption", e);
        }
    }

    /**
     * Callback for asynchronous answers, also called directly by predict_synchronous. The composer
     * must be non-null here because its flags are read right after building.
     */
    @Override
    public final void onPrediction(Predictor predictor, long activationTime, Prediction prediction) {
        // Read once so that a newer requestPrediction replacing the field cannot switch composers
        // partway through.
        final WordComposer wordComposer = this.wordComposer;
        ArrayList suggestions = buildSuggestions(prediction, activationTime, wordComposer);
        final Locale locale = this.locale;
        final boolean autoTextEnabled = this.predictEnabled;
        // True only while a word is being composed and the composer has composing text; passed as
        // the third SuggestionResult argument.
        final boolean atuoTextEnabledAndFullComposition = wordComposer.isComposingWord2() && wordComposer.getComposingText() != null;
        // Positive only when buildSuggestions stored a positive typed-word confidence, for example
        // a prediction score of 3.
        final boolean typedWordPrimary = wordComposer.getTypedWordConfidence() > 0;
        // Recasing writes into this copy, so the shared list still holds the original words while
        // the loop reads them.
        final ArrayList tempSuggestions = new ArrayList(suggestions);
        final int suggestionCount = tempSuggestions.size();
        // Full capitals win over first-letter capitals. For example, "hello" becomes "HELLO" for a
        // fully capitalized composer and "Hello" when only the first character is capitalized.
        if (wordComposer.isFirstCharCapitalized() || wordComposer.isFullyCapitalized()) {
            int i;
            for (i = 0; i < suggestionCount; ++i) {
                SuggestionWord suggestion = (SuggestionWord) suggestions.get(i);
                StringBuilder sb = new StringBuilder(suggestion.word.length());
                if (wordComposer.isFullyCapitalized()) {
                    sb.append(suggestion.word.toString().toUpperCase(locale));
                } else {
                    if (wordComposer.isFirstCharCapitalized()) {
                        sb.append(StringUtils.capitalize(suggestion.word.toString(), locale));
                    } else {
                        sb.append(suggestion.word);
                    }
                }

                // Only the text changes; score, kind and source are carried over.
                tempSuggestions.set(i, new SuggestionWord(sb, suggestion.score, suggestion.kind, suggestion.source));
            }
        }

        // Sorted after recasing, so the callback gets the final order.
        SuggestionWord.sortSuggestions(tempSuggestions);
        SuggestionResult suggestion2 = new SuggestionResult(tempSuggestions, typedWordPrimary, atuoTextEnabledAndFullComposition, false, false, !wordComposer.isComposingWord2(), false, wordComposer.getTypedWordConfidence());
        suggestionCallback.onSuggestionsReady(suggestion2, wordComposer);

    }

    /**
     * Prediction errors leave the strip unchanged.
     */
    @Override
    public final void onPredictionException(Predictor predictor, long timestamp, Exception e) {

    }


    /**
     * Discarded predictions and their exceptions are ignored.
     */
    @Override
    public final void onDiscardedPrediction(Predictor predictor, long timestamp, Prediction prediction) {

    }

    @Override
    public final void onDiscardedPredictionException(Predictor predictor, long timestamp, Exception e) {
    }

    /**
     * Synchronized because asynchronous callbacks and synchronous swipes both clear and fill the
     * shared list. Returns that list, which is empty unless every condition below holds.
     */
    private synchronized ArrayList buildSuggestions(Prediction prediction, long predictionTimestamp, WordComposer wordComposer) {

        this.suggestions.clear();

        // The timestamp test rejects answers older than the last asynchronous request, and an
        // answer with no suggestions adds nothing.
        final boolean addSuggestions = (prediction != null) && wordComposer != null && predictionTimestamp >= minTimestamp
                && prediction.getSuggestions() != null && prediction.getSuggestions().size() > 0;
        if (addSuggestions) {
            // Only scored predictions update the composer's confidence, cached text and capital
            // lock; other predictions go straight to the word loop.
            if (prediction instanceof ScoredPrediction) {
                if (inputStarted && (predictEnabled || wordPrediction)) {

                    ScoredPrediction psychicPrediction = (ScoredPrediction) prediction;
                    final int typedScore = psychicPrediction.getScore();
                    boolean psychicSuggestion = false;
                    // The first suggestion counts as psychic only when a word is typed, its text
                    // is non-empty, the prediction has a start or end hint, and it is a
                    // PsychicSuggestion.
                    if (!TextUtils.isEmpty(wordComposer.getTypedWord())) {
                        final ScoredWord firstSuggestion = (ScoredWord) psychicPrediction.getSuggestions().get(0);
                        psychicSuggestion = firstSuggestion != null && !TextUtils.isEmpty(firstSuggestion.getText()) && (!TextUtils.isEmpty(psychicPrediction.getHintStart()) || !TextUtils.isEmpty(psychicPrediction.getHintEnd())) && firstSuggestion instanceof PsychicSuggestion;
                    }

                    // Without a psychic first suggestion, any earlier cached text and capital lock
                    // are cleared and the prediction's score becomes the typed-word confidence.
                    if (!psychicSuggestion) {
                        wordComposer.setCachedText(null);
                        wordComposer.setPreserveCapitalCase(false);
                        wordComposer.setTypedWordConfidence(typedScore);
                    } else {
                        // The capital lock follows the first suggestion's locked state before any
                        // branch runs.
                        final PsychicSuggestion firstSuggestion = (PsychicSuggestion) prediction.getSuggestions().get(0);
                        wordComposer.setTypedWordConfidence(typedScore);
                        wordComposer.setPreserveCapitalCase(firstSuggestion.isLocked());
                        // A locked first suggestion always becomes the cached text. Otherwise the
                        // order is: confirmed with predictEnabled, then rejected with
                        // wordPrediction, then the English "i" fallback.
                        if (firstSuggestion.isLocked()) {
                            final String text = firstSuggestion.getText();
                            firstSuggestion.getScore().intValue();
                            addUserTypedWord(text, wordComposer);
                        } else {
                            if (inputStarted) {
                                if (predictEnabled && firstSuggestion.isConfirmed()) {
                                    final String text = firstSuggestion.getText();
                                    firstSuggestion.getScore().intValue();
                                    addUserTypedWord(text, wordComposer);

                                } else if (wordPrediction && firstSuggestion.isRejected()) {
                                    final String text = firstSuggestion.getText();
                                    firstSuggestion.getScore().intValue();
                                    addUserTypedWord(text, wordComposer);
                                } else if (predictEnabled && englishLocale) {

                                    // Example: typed "i". Confidence becomes 0 and "I" is put at
                                    // the front with the largest int score. addUserTypedWord then
                                    // puts the typed "i" ahead of it and caches "I".
                                    final String text = wordComposer.getTypedWord();
                                    if (text.equals("i")) {
                                        wordComposer.setPreserveCapitalCase(true);
                                        wordComposer.setTypedWordConfidence(0);
                                        this.suggestions.add(0, new SuggestionWord("I", 2147483647, 1, null));
                                        addUserTypedWord("I", wordComposer);
                                    } else if (text.startsWith("i'")) {
                                        wordComposer.setPreserveCapitalCase(true);
                                        wordComposer.setTypedWordConfidence(0);
                                        final String replaceTemp = text.replace("i'", "I'");
                                        this.suggestions.add(0, new SuggestionWord(replaceTemp, 2147483647, 1, null));
                                        addUserTypedWord(replaceTemp, wordComposer);
                                    } else {
                                        // Any other English word falls back to the same reset as a
                                        // non-psychic prediction.
                                        wordComposer.setCachedText(null);
                                        wordComposer.setPreserveCapitalCase(false);
                                        wordComposer.setTypedWordConfidence(typedScore);
                                    }

                                } else {
                                    wordComposer.setCachedText(null);
                                    wordComposer.setPreserveCapitalCase(false);
                                    wordComposer.setTypedWordConfidence(typedScore);
                                }
                            } else {
                                wordComposer.setCachedText(null);
                                wordComposer.setPreserveCapitalCase(false);
                                wordComposer.setTypedWordConfidence(typedScore);
                            }
                        }
                    }
                } else {
                    wordComposer.setCachedText(null);
                    final ScoredPrediction scorePrediction = (ScoredPrediction) prediction;
                    wordComposer.setTypedWordConfidence(scorePrediction.getScore());
                }

            }
            // Null entries and empty words are skipped. While composing, a word equal to the typed
            // word is skipped too, since addUserTypedWord may already have placed the typed word
            // first.
            for (final ScoredWord scoredWord : (List<ScoredWord>) prediction.getSuggestions()) {
                if (scoredWord != null) {
                    final String wordInText = scoredWord.getWord();
                    if (!TextUtils.isEmpty(wordInText) && (wordComposer == null ||
                            !wordComposer.isComposingWord2() || !wordComposer.getTypedWord().equals(wordInText))) {
                        boolean isLocked = false;
                        boolean isRejected = false;
                        boolean isConfirmed = false;
                        if (scoredWord instanceof PsychicSuggestion) {
                            final PsychicSuggestion suggestion = (PsychicSuggestion) scoredWord;
                            if (suggestion.isLocked()) {
                                isLocked = true;
                            } else if (suggestion.isRejected()) {
                                isRejected = true;
                            } else if (suggestion.isConfirmed()) {
                                isConfirmed = true;
                            }
                        }
                        // Checked in the order locked, rejected, confirmed. Locked gives kind 9,
                        // confirmed 1, rejected 2, and anything else, including a plain
                        // ScoredWord, 8.
                        int kind = isLocked ? 9 : isConfirmed ? 1 : isRejected ? 2 : 8;

                        String s;
                        // Unlike addUserTypedWord, this recasing of "i" depends only on the locale
                        // and not on predictEnabled.
                        if (this.englishLocale) {
                            if (wordInText.equals("i")) {
                                s = "I";
                            } else if (wordInText.startsWith("i'")) {
                                s = wordInText.replace("i'", "I'");
                            } else {
                                s = wordInText;
                            }
                        } else {
                            s = wordInText;
                        }
                        // Every predictor word gets the same fixed source tag, which separates it
                        // from the typed-word entry.
                        final SuggestionWord toAdd = new SuggestionWord(s, scoredWord.getScore(), kind,
                                "AItype");
                        suggestions.add(toAdd);
                    }
                }
            }
        }

        return suggestions;
    }


    /**
     * Puts the composer's typed word, with its confidence, at position 0 as kind 0, and stores
     * text, recased, as the cached text.
     */
    private void addUserTypedWord(String text, WordComposer wordComposer) {

        // Here only "i" and "i'" forms change, and they set the capital lock.
        if (predictEnabled && englishLocale) {
            if (text.equals("i")) {
                text = "I";
                wordComposer.setPreserveCapitalCase(true);
            } else if (text.startsWith("i'")) {
                wordComposer.setPreserveCapitalCase(true);
                text = text.replace("i'", "I'");
            }

        } else if (!wordComposer.isPreserveCapitalCase()) {

            // Otherwise, unless the lock is set, text follows the composer's case. For example,
            // "hello" becomes "HELLO" for a fully capitalized composer and title case when only
            // the first character is capitalized.
            if (wordComposer.isFullyCapitalized()) {
                text = text.toUpperCase(locale);
            } else if (wordComposer.isFirstCharCapitalized()) {
                text = SuggestionCapitalizer.toTitleCase(text);
            }
        }
        // The inserted entry is the typed word, not text; text is kept only as the cached text.
        suggestions.add(0, new SuggestionWord(wordComposer.getTypedWord(), wordComposer.getTypedWordConfidence(),
                0, "user_typed"));
        wordComposer.setCachedText(text);
    }

    public final void setInputStarted(final boolean inputStarted) {
        this.inputStarted = inputStarted;
    }

    public final void setAutoSpace(final boolean autoSpace) {
        this.autoSpace = autoSpace;
    }

    public final void setWordPrediction(final boolean yes) {
        this.wordPrediction = yes;
    }

    public final void setPredictEnabled(final boolean enabled) {
        this.predictEnabled = enabled;
    }

    /**
     * A null locale makes englishLocale false. Otherwise it is true when the locale scores above 0
     * against English, for example en_US.
     */
    public final void setLocale(final Locale locale) {
        this.locale = locale;
        englishLocale = (locale != null) && LocaleMatcher.matchLocaleScore(locale.toString(),
                Locale.ENGLISH.toString()) > 0;
    }

    /**
     * Returns null when the swipe prediction fails. It returns a list holding one empty string
     * when there is no input or no suggestion, and otherwise the words in strip order.
     */
    public final List getPredictedWords(Context context, TextTriple textTriple, KeyboardData keyboardData,
                                        WordComposer wordComposer) {
        final int codePointSize = wordComposer.getCodePointSize();
        final boolean isBatchMode = wordComposer.isBatchInput();
        final PointerSamples pointerSamples = wordComposer.getComposedData();
        int sampleSize = codePointSize;
        // Gestures use every pointer sample; taps use one per code point, so 4 typed letters copy
        // the first 4 samples.
        if (isBatchMode) {
            sampleSize = pointerSamples.getSize();
        }
        final KeyProximityMap proximityMap = keyboardData.getProximityMap();
        final int[] xCoordinates = pointerSamples.getXs();
        final int[] yCoordinates = pointerSamples.getYs();
        final int[] timeArray = pointerSamples.getTimes();
        final int[] idArray = pointerSamples.getIds();

        final List result = new LinkedList();
        // The sample arrays are copied and cut to sampleSize before being handed to the swipe
        // input.
        final int[] xs = new int[sampleSize];
        final int[] ys = new int[sampleSize];
        final int[] times = new int[sampleSize];
        final int[] ids = new int[sampleSize];
        System.arraycopy(xCoordinates, 0, xs, 0, sampleSize);
        System.arraycopy(yCoordinates, 0, ys, 0, sampleSize);
        System.arraycopy(timeArray, 0, times, 0, sampleSize);
        System.arraycopy(idArray, 0, ids, 0, sampleSize);


        // With neither batch input nor typed code points the predictor is not called.
        if (isBatchMode || codePointSize > 0) {
            final Prediction prediction = predict_synchronous(context, textTriple, proximityMap, xs, ys,
                    times, ids, sampleSize);
            if (prediction == null) {
                return null;
            }
            // A swipe answer must be a ScoredPrediction; this cast is outside any try.
            final List suggestions = ((ScoredPrediction) prediction).getSuggestions();
            if (suggestions != null && suggestions.size() > 0) {

                // In the strip's order (by score, highest first): the word committed is the one it
                // shows first.
                final List sorted = new ArrayList(suggestions);
                Collections.sort(sorted);
                for (final ScoredWord w : (List<ScoredWord>) sorted) {
                    result.add(w.getWord());
                }

                return result;
            }

        }
        // Fallback result for no input or an empty answer.
        result.clear();
        result.add("");
        return result;
    }

    /**
     * Fills inputSession from the arrays, runs the swipe predictor synchronously and updates
     * previousWord. Returns null if there is no predictor or the call throws.
     */
    private Prediction predict_synchronous(Context context, TextTriple textTriple, KeyProximityMap keyProximityMap,
                                           int[] xs, int[] ys, int[] ts, int[] is, int length) {
        inputSession.setInput(keyProximityMap, length, xs, ys, ts, is);

        Prediction prediction = null;
        try {
            final Predictor predictor = ApiManager.getSwipePredictor();
            if (predictor != null) {
                final StringBuilder builder = new StringBuilder();
                builder.append(textTriple.getFirst());
                if (!TextUtils.isEmpty(previousWord)) {
                    builder.append(" ").append(previousWord);
                }
                prediction = predictor.predictSync(new WordRequest(builder.toString(), textTriple.getSecond(), inputSession, autoSpace, "", ""));
                // A null answer is reported together with the current trace.
                if (prediction == null) {
                    reportPredictionError(context, new Exception("predict_synchronous returned null prediction"));
                }
                // Passing minTimestamp as the activation time makes the staleness check pass, so
                // this answer also reaches the suggestion callback.
                this.onPrediction(null, minTimestamp, prediction);
                if (prediction.getSuggestions().size() > 0) {
                    // The minimum in natural order is the element that Collections.sort puts first
                    // in getPredictedWords, which is the word the strip shows first.
                    previousWord = ((ScoredWord) Collections.min(prediction.getSuggestions())).getWord();
                } else {
                    // Reset to empty so that the next request adds no previous word.
                    previousWord = "";
                }
                return prediction;
            }
        } catch (ApiAuthException ex) {
            // Every caught exception is reported with the trace; only the generic case is also
            // logged.
            reportPredictionError(context, ex);
        } catch (ApiResponseException ex2) {
            reportPredictionError(context, ex2);
        } catch (ApiRequestException ex3) {
            reportPredictionError(context, ex3);
        } catch (Exception ex4) {
            reportPredictionError(context, ex4);
            Log.e("A.I.type", "Prediction exeption", ex4);
        }
        return null;
    }

    /**
     * Formats each trace entry as a char array on its own line inside brackets, so ['a','b'] gives
     * "[a, b]" and an empty or null trace gives "[]". The result goes to the tracker under a fixed
     * message.
     */
    private void reportPredictionError(Context context, Exception ex) {

        final List trace = inputSession.getTrace();
        final StringBuilder tt = new StringBuilder();
        tt.append("[");
        if (trace != null && trace.size() != 0) {
            for (final Object e : trace) {
                tt.append(Arrays.toString((char[]) e)).append("\n");
            }

        }
        tt.append("]");
        FlurryTracker.getInstance().logSwipeError(context, "Swipe returned null prediction", tt.toString(), ex);
    }
}
