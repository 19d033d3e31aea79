package com.evvofen.android.internal.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvofen.android.internal.Animations;
import com.evvofen.android.internal.IdRes;
import com.evvofen.android.internal.Layouts;
import com.evvofen.android.internal.Strings;
import com.evvofen.android.internal.app.AppController;
import com.evvofen.android.internal.lib.EventLogger;
import com.evvofen.android.internal.lib.ws.ServiceClient;
import com.evvofen.android.internal.lib.ws.response.RestCorrectionResult;
import com.evvofen.android.internal.lib.ws.response.model.Correction;
import com.evvofen.android.internal.lib.ws.response.model.Suggestion;
import com.evvofen.android.internal.settings.LanguageSettings;
import com.evvofen.android.internal.settings.Region2;
import com.evvofen.android.internal.d.DpConverter;
import com.evvofen.android.internal.d.SentenceSplitter;

import java.util.Vector;

/**
 * A text editor widget that underlines suspect words, performs auto check,
 * and shows suggestions for corrections.
 */
public class GingerEditText extends EditText
{
     /**
      * Tag used for every log line this widget writes.
      */
     final String TAG = GingerEditText.class.getSimpleName();

     // appearance attributes

     private final boolean underlineEnabled = true;
     /**
      * ARGB: the 0x88 alpha draws the underline as semi-transparent red over the text.
      */
     private final int underlineColor = 0x88FF0000;
     private final int spanHighlightColor = 0x44FF0000;
     private final int dividerColor = 0xFFD6D3D6;
     private final int highlightColor = 0xFF1079BD;
     private final int deleteColor = 0xFF313031;

     // behaviors

     // TRUE = temporarily ignore text changes
     boolean suppressChanges = false;

     // inactivity timeout before the text is checked, in milliseconds
     private final long inactivityTimeoutMs = 2000;

     private final boolean checkingEnabled = true;

     // Size, in bytes, of the server-results cache.
     private final int cacheSize = 100 * 1024;

     // language settings passed to the service client
     private LanguageSettings config;

     // ginger service client
     ServiceClient gingerService;

     // user-interaction timer detects typing inactivity.
     // Once the deadline has passed, the text is checked.
     Runnable inactivityTimer;
     /**
      * Wall-clock time, in milliseconds, after which the timer runs a check. 0 means auto-check is
      * off, and a pending timer run then drops itself.
      */
     long inactivityDeadline;

     // optional - if set, suggestion acceptance and word deletion are reported here
     EventLogger eventTracker;

     // Cache for service-call results, keyed by sentence.
     LruCache responseCache;

     // optional request-state listener; may be null
     private SuggestionListener listener;

     // All the currently executing text-checker tasks are canceled when
     // the text is checked again.
     private Vector pendingTasks;
     /**
      * Count of requests in flight, changed only by onRequestStateChanged. Each start call needs
      * one matching end call, or the count drifts.
      */
     private int activeRequests;

     // currently visible popup, or null
     Dialog suggestionDialog;

     // click detection
     private boolean touchDown;

     /**
      * Returns the same value as spanHighlightColor. It is static so it can be read without an
      * instance; keep the two values equal.
      */
     protected static int getSpanHighlightColor()
     {
        return 0x44FF0000;
     }

     // underline drawing support
     private Paint underlinePaint;
     private Rect lineBounds;

     public GingerEditText(Context context, AttributeSet attributeSet)
     {
          super(context, attributeSet);
          init();
     }

     public GingerEditText(final Context context, AttributeSet attributeSet, int defStyle)
     {
          super(context, attributeSet, defStyle);
          init();
     }

     /**
      * Zeroing the deadline makes the next timer run discard itself without checking or reposting.
      */
     @Override
     protected void onDetachedFromWindow()
     {
          super.onDetachedFromWindow();

          // no more auto-check
          inactivityDeadline = 0;
     }

     /*
      * Initializes the ginger service and messaging.
      */
     private void init()
     {
          // In a layout editor preview, skip the service client, watcher and paint setup; the
          // widget then draws as a plain EditText.
          if (isInEditMode()) return;
          AppController.init2(getContext().getApplicationContext());

          config = new LanguageSettings();
          config.setCode("YOUR_API_KEY");
          config.setRegion(Region2.US);

          // The client takes the config that was just filled in, so the code and region must be
          // set before this line.
          gingerService = new ServiceClient(getContext(), config);

          addTextChangedListener(new GingerTextWatcher(this));

          if (underlineEnabled) {
               underlinePaint = new Paint();
               underlinePaint.setColor(underlineColor);
               // The stroke is 2dp, converted to pixels for the screen density.
               underlinePaint.setStrokeWidth(DpConverter.dpToPx(getContext(), 2.0F));
               underlinePaint.setAntiAlias(true);
               lineBounds = new Rect();
          }

          // Vector is synchronized. Its initial capacity of 10 grows as needed.
          pendingTasks = new Vector(10);

          // Avoid the full screen extract UI
          int tmpOptions = getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
          // OR-ing keeps any IME flags set from XML attributes.
          setImeOptions(tmpOptions);

          // Turn off the keyboard's own suggestions
          int tmpInputType = getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
          // OR-ing keeps the input class and the other flags; only the keyboard's suggestions are
          // turned off.
          setInputType(tmpInputType);

          // maxSize is in the units sizeOf returns, so the cache holds about 100 KB of estimated
          // response size. Keys are the Integer hashes from cacheKey.
          responseCache = new LruCache(cacheSize) {
               @Override
               protected final int sizeOf(Object key, Object value)
               {
                    // Rough estimate. One correction with one mistake and the suggestion "the"
                    // gives corrSize 29 + 4 + 9 + 4 + (3*2 + 4) = 56. The total is 4 + 4 + 56 =
                    // 64.
                    RestCorrectionResult response = (RestCorrectionResult)value;

                    // approximate memory size of the response, in bytes
                    int size = 4;
                    for (Correction corr : response.corrections) {
                         int corrSize = 29;
                         for (int m = 0; m < corr.mistakes.length; m++) {
                              corrSize += 4;
                              corrSize += 9;
                         }
                         for (Suggestion sug : corr.suggestions) {
                              corrSize += 4;
                              // Two bytes per UTF-16 char plus 4. A null text counts as 4.
                              corrSize += (sug.text != null ? sug.text.length() * 2 + 4 : 4);
                         }
                         size = size + 4 + corrSize;
                    }

                    return size;
               }
          };
     }

     /*
      * Overrides onTouchEvent implementation to show suggestions on tap..
      */
     @Override
     public boolean onTouchEvent(MotionEvent event)
     {
          // super runs first, so on ACTION_UP the selection already reflects the tap.
          boolean handled = super.onTouchEvent(event);
          Spannable buffer = getText();

          // A tap needs a down and an up with no scroll in between (onScrollChanged clears
          // touchDown) and a collapsed selection. Drags and range selections therefore never open
          // suggestions.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
               touchDown = true;
          }
          else if (event.getAction() == MotionEvent.ACTION_UP && touchDown && getSelectionStart() == getSelectionEnd()) {
               // calculate the relevant text offset
               int x = (int)event.getX();
               int y = (int)event.getY();
               // Convert view coordinates to layout coordinates: strip the padding and add the
               // scroll.
               x -= getTotalPaddingLeft();
               y -= getTotalPaddingTop();
               x += getScrollX();
               y += getScrollY();

               Layout layout = getLayout();
               int line = layout.getLineForVertical(y);
               int offset = layout.getOffsetForHorizontal(line, x);

               // if located on any span..
               ClickableSpan[] links = buffer.getSpans(offset, offset,
                         ClickableSpan.class);

               // Only the first span at the offset is clicked, even when several overlap.
               if (links.length != 0) {
                    // .. call it!
                    links[0].onClick(this);
                    handled = true;
               }
          }

          return handled;
     }

     /*
      * If scroll action was triggered cancel touch down event.
      */
     @Override
     protected void onScrollChanged(int herec, int vert, int oldHorz, int oldVert)
     {
          super.onScrollChanged(herec, vert, oldHorz, oldVert);

          // Any scroll between down and up cancels the pending tap.
          touchDown = false;
     }

     /**
      * Draw a line under each word span.
      */
     @Override
     protected void onDraw(Canvas c)
     {
          super.onDraw(c);

          if (underlineEnabled == false) return;

          Editable text;
          Layout layout;
          WordSpan[] spans;
          int lineNumBeg;
          int lineNumEnd;
          int lineNum;
          int lineBottomOffset;
          int geomOffsetX = getTotalPaddingLeft();
          int geomOffsetY;
          geomOffsetY = getTotalPaddingTop();

          String gtext;
          text = getText();
          layout = getLayout();
          gtext = text.toString();
          // Underlines are redrawn from the spans on every frame; nothing is cached between draws.
          spans = text.getSpans(0, gtext.length(), WordSpan.class);
          for (int j = 0; j < spans.length; j++) {
               int sp, ep;         // start pos, end pos
               sp = getText().getSpanStart(spans[j]);
               ep = getText().getSpanEnd(spans[j]);
               lineNumBeg = layout.getLineForOffset(sp);
               lineNumEnd = layout.getLineForOffset(ep);

               // A span that wraps draws one segment per line it covers.
               for (lineNum = lineNumBeg; lineNum <= lineNumEnd; lineNum++) {
                    layout.getLineBounds(lineNum, lineBounds);
                    if (lineNum == lineNumBeg) {
                         // Only the first line starts at the span start. Later lines keep the left
                         // edge that getLineBounds gives.
                         lineBounds.left = (int)layout.getPrimaryHorizontal(sp);
                    }
                    if (lineNum == lineNumEnd) {
                         lineBounds.right = (int)layout.getPrimaryHorizontal(ep);
                    }
                    else {
                         // Lines before the last end at their last visible char. If that x is not
                         // positive, the full line bound is kept.
                         int lastChar = layout.getLineVisibleEnd(lineNum);
                         if (lastChar > 0) {
                              int gutter = (int)layout.getPrimaryHorizontal(lastChar);
                              if (gutter > 0) {
                                   lineBounds.right = gutter;
                              }
                         }
                    }
                    // Layout coordinates to view coordinates: only the padding is added here.
                    lineBounds.offset(geomOffsetX, geomOffsetY);
                    // The line sits 4 pixels (not dp) above the line bottom.
                    lineBottomOffset = lineBounds.bottom - 4;
                    c.drawLine(lineBounds.left, lineBottomOffset, lineBounds.right, lineBottomOffset, underlinePaint);
               }
          }

     }

     /**
      * Check the text.
      *
      * @param timerTriggered  true = auto-trigger; false = triggered by typing
      */
     void checkText(boolean timerTriggered)
     {
          // Set during programmatic replacements, so a correction the user accepts does not start
          // a new check.
          if (suppressChanges == true) return;

          String[] sentences;
          // checkSentences finds offsets by summing sentence lengths. The pieces must therefore
          // add back up to the full text, whitespace included.
          sentences = SentenceSplitter.splitSentences(getText().toString());
          checkSentences(sentences, timerTriggered);
     }

     /**
      * Moves the inactivity deadline forward and starts the inactivity timer if it is not running.
      */
     void resetInactivityTimer()
     {
          // Each call pushes the deadline 2000 ms ahead. The timer polls every 500 ms, so the
          // check fires between 2000 and about 2500 ms after the last call.
          inactivityDeadline = System.currentTimeMillis() + inactivityTimeoutMs;
          // Only one timer runs at a time. A running timer picks up the new deadline on its next
          // poll.
          if (inactivityTimer == null) {
               inactivityTimer = new Runnable()
               {
                    public void run()
                    {
                         GingerEditText g = GingerEditText.this;

                         if (g.inactivityDeadline == 0)
                              // auto-check disabled
                              g.inactivityTimer = null;
                         else if (System.currentTimeMillis() >= g.inactivityDeadline) {
                              Log.i(g.TAG, "*** Inactivity timeout ***");
                              g.checkText(true);
                              // Clearing the reference lets the next reset start a fresh timer.
                              g.inactivityTimer = null;
                         }
                         else
                              g.postDelayed(g.inactivityTimer, 500);
                    }

               };
               postDelayed(inactivityTimer, 500);
          }
     }


     /**
      * Removes spans of a specified class overlapping a bounded range of text.
      * Stops at the first span that only touches the range bounds.
      *
      * @param offset Beginning bounding char position of text to find spans within
      * @param offsetEnd Ending bounding char position to find spans within
      * @param klass Span class to remove.  eg, WordSpan.class
      */
     void removeSpans(int offset, int offsetEnd, Class klass)
     {
          Editable text = getText();
          Object[] spans = text.getSpans(offset, offsetEnd, klass);
          int len = spans.length;
          int i;
          for (i = 0; i < len; i++) {
               int spanStart = text.getSpanStart(spans[i]);
               int spanEnd = text.getSpanEnd(spans[i]);
               if ((spanEnd == offset) || (spanStart == offsetEnd))
                    break;
               text.removeSpan(spans[i]);
          }
     }

     /**
      * Sends each non-empty sentence to the ginger server, the last one first,
      * or applies a cached response for it.
      *
      * @param sentences the text split into sentences
      * @param timerTriggered true if the check was started by the inactivity timer
      */
     private synchronized void checkSentences(String[] sentences, boolean timerTriggered)
     {
          int emptyCount = 0;

          // With nothing to check, tasks that are already running are not cancelled.
          if ((sentences == null) || (sentences.length == 0))
               return;

          Log.i(TAG, "Going to ginger " + sentences.length + " potential sentences...");
          // Every earlier task is cancelled before new ones start, so results for outdated text
          // are not applied.
          cancelPendingTasks();

          int i;
          int sentOff;        // offset of the current sentence in the text

          int totalLength = 0;
          for (i = 0; i < sentences.length; i++) {
               totalLength = totalLength + (sentences[i]).length();
          }
          // the last sentence may be partial
          String lastSeg = sentences[sentences.length - 1];
          boolean lastSegEnded = SentenceSplitter.endsSentence(lastSeg);     // has a sentence terminator?
          // Start offset of the last sentence. With "Hi. " and "Yo", the total is 6 and sentOff is
          // 6 - 2 = 4.
          sentOff = totalLength - lastSeg.length();
          // A whitespace-only sentence is skipped, but its length still counts toward the offsets.
          if (lastSeg.trim().length() > 0) {
               // isLast is true only for an unterminated last sentence checked while typing. It is
               // part of the cache key, so the partial and finished forms are cached apart.
               CheckTextTask task = fetchSentence(lastSeg, sentOff, !lastSegEnded && !timerTriggered, eventTracker);
               if (task != null) {
                    // task was not taken from cache
                    try {
                         // A task is added only after execute succeeds. On rejection, the return
                         // also drops the earlier sentences not yet sent, while the tasks already
                         // started stay pending.
                         task.execute();
                         pendingTasks.add(task);
                    }
                    catch (java.util.concurrent.RejectedExecutionException rej) {
                         Log.d(TAG, "Too many concarent tasks! Ignoring current tasks execution\n" +
                                    rej.toString());
                         return;
                    }
               }
          }
          else {
               emptyCount = 1;
          }

          // and walk backwards through the other sentences.
          for (i = sentences.length - 2; i >= 0; i--) {
               // Step back by this sentence's length to reach its start offset.
               sentOff = sentOff - sentences[i].length();
               if (sentences[i].trim().length() > 0) {
                    CheckTextTask task = fetchSentence(sentences[i], sentOff, false, eventTracker);
                    if (task != null) {
                         // task was not taken from cache
                         try {
                              task.execute();
                              pendingTasks.add(task);
                         }
                         catch (java.util.concurrent.RejectedExecutionException rej) {
                              Log.d(TAG,
                                        "Too many concarent tasks! Ignoring current Asyn Task execution\n" +
                                        rej.toString());
                              return;
                         }
                    }
               }
               else {
                    emptyCount++;
               }
          }

          Log.i(TAG, "(ignoring " + emptyCount + " empty sentences)");
     }

     /*
      * Cancels all unfinished checking tasks.
      */
     private void cancelPendingTasks()
     {
          // Finished tasks are not cancelled. The list is cleared in either case.
          if( !pendingTasks.isEmpty() ){

               for( Object taskObj : pendingTasks ){
                    CheckTextTask task = (CheckTextTask)taskObj;

                    if(task.getStatus() !=
                              android.os.AsyncTask.Status.FINISHED){
                         task.cancel(true);
                    }
               }

               pendingTasks.removeAllElements();
          }
     }

     /**
      * Add spans with suggestions based on the response data.
      *
      * @param checkResponse results from server; ignored if null
      * @param offset to apply to all correction labels before creating the span.  useful
      *             for correcting results from a partial-text check.  global to text.
      * @param requestText text of checkResponse (local version).  needed to verify current text
      *             has not been edited.
      */
     public final void applyResponse(RestCorrectionResult checkResponse, int offset, String requestText)
     {
          if (checkResponse == null) {
               return;
          }
          // While a popup is shown, responses are dropped so the span under it stays in place.
          if (suggestionDialog != null && suggestionDialog.isShowing()) {
               Log.i(TAG, "Popup is up. Ignoring response.");
               return;
          }
          // The response applies only if the text at offset still starts with requestText. An edit
          // since the request, or an offset past the end, drops it.
          Editable text = getText();
          String currentText = text.toString();
          // only change text annotations if the correct text is in place
          if (currentText == null || offset >= currentText.length() || !currentText.substring(offset).startsWith(requestText)) {
               Log.i(TAG, "Text been modified. Ignoring response.");
               return;
          }
          // Old spans in the checked range are replaced, not merged.
          WordSpan[] spans = text.getSpans(offset, offset + requestText.length(), WordSpan.class);
          int i;
          for (i = 0; i < spans.length; i++) {
               text.removeSpan(spans[i]);
          }
          for (i = 0; i < checkResponse.corrections.length; i++) {
               Correction corr = checkResponse.corrections[i];
               // Corrections with no suggestions get no span.
               if (corr.suggestions.length > 0) {
                    WordSpan span = new WordSpan(this, corr.suggestions);
                    // corr.to is inclusive, hence the +1. Example: from 4, to 6, offset 10 gives
                    // span [14, 17). EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of
                    // the span.
                    text.setSpan(span, corr.from + offset, corr.to + offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               }
          }
     }

     /**
      * Set request state.
      * Simple reference-counting of the requests in progress.
      *
      * @param queue true when a request starts, false when it ends
      * @param t the error the request ended with, or null
      */
     synchronized void onRequestStateChanged(boolean queue, Throwable t)
     {

          if (queue) {
               activeRequests += 1;
          }
          else {
               activeRequests -= 1;
          }
          if (listener != null) {
               try {
                    if (queue) {
                         // first request started
                         if (activeRequests == 1) {
                              SuggestionListener current = listener;
                         }
                    }
                    else {
                         // request failed
                         if (t != null) {
                              SuggestionListener current = listener;
                         }
                         // all requests finished
                         if (activeRequests == 0) {
                              SuggestionListener current = listener;
                         }
                    }
               }
               catch (Throwable t1) {
                    t1.printStackTrace();
               }
          }
     }

     /* Callback from span when the user clicks it. */
     protected final void showSuggestions(final WordSpan span)
     {
          // Called from a span click; a span with no suggestions opens nothing.
          Suggestion[] suggestions = span.getSuggestions();
          if (suggestions == null || suggestions.length <= 0) {
               Log.w(TAG, "Warnning: span suggestions is empty or null !");
               return;
          }
          // determine where to pop up the suggestions.

          int letterPos;          // of the first char in misspelled word's layout.
          int rightPos;           // of last char in misspelled word's layout.


          letterPos = getText().getSpanStart(span);
          rightPos = getText().getSpanEnd(span);
          Layout layout = getLayout();
          // The popup's line is taken from the span end, and it is placed below that line at the
          // word's horizontal center.
          int lineNum = layout.getLineForOffset(rightPos);
          Rect rcWord = new Rect();
          layout.getLineBounds(lineNum, rcWord);
          rcWord.left = (int)layout.getPrimaryHorizontal(letterPos);
          rcWord.right = (int)layout.getPrimaryHorizontal(rightPos);
          // Back to view coordinates: padding added and scroll subtracted, the reverse of the
          // touch mapping.
          final Point pos = new Point(rcWord.centerX(), rcWord.bottom);
          pos.x += getTotalPaddingLeft();
          pos.y += getTotalPaddingTop();
          pos.x -= getScrollX();
          pos.y -= getScrollY();

          // Sort out the data needed by the adapter.

          Vector sug = new Vector();
          Vector tag = new Vector();
          int f;
          for (f = 0; f < suggestions.length; f++) {
               Suggestion suggestion = suggestions[f];
               sug.add(suggestion.text);
               tag.add("suggestion");
          }
          // The delete entry always comes last. kindArray runs parallel to textArray, so an index
          // means the same item in both.
          sug.add(getContext().getString(Strings.deleteWord));
          tag.add("delete");
          final String textArray[] = new String[sug.size()];
          sug.toArray(textArray);
          final String kindArray[] = new String[tag.size()];
          tag.toArray(kindArray);

          // The popup is built 100 ms later on the UI thread. The span may have left the text by
          // then, which the click handler checks.
          postDelayed(new Runnable()
          {
               public void run()
               {
                    final Context context = getContext();

                    // Only one popup at a time; an old one is dismissed first.
                    dismissPopup();
                    suggestionDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                    suggestionDialog.setContentView(Layouts.suggestionPopup);
                    Window window = suggestionDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();

                    // popup relative to GingerEditText
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    int[] editTextWindowLocation = new int[2];
                    getLocationOnScreen(editTextWindowLocation);
                    // FLAG_LAYOUT_IN_SCREEN makes x and y screen coordinates, so the view's screen
                    // location is added.
                    params.x = editTextWindowLocation[0] + pos.x;
                    params.y = editTextWindowLocation[1] + pos.y;

                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.dimAmount = 0; // if not 0, the matte on the edit window darkens.
                    // Assigning replaces any flags the window had.
                    params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    suggestionDialog.setCanceledOnTouchOutside(true);

                    window.getAttributes().windowAnimations = Animations.popupAnimation;
                    suggestionDialog.setCancelable(true);

                    // create the ListView and make it use the adapter
                    ListView lv = (ListView)suggestionDialog.findViewById(IdRes.suggestionList);
                    SuggestionAdapter adapter = new SuggestionAdapter(GingerEditText.this, context, Layouts.suggestionItem, IdRes.suggestionText, textArray, kindArray);
                    lv.setAdapter(adapter);

                    // set up the popup dialog's list, and size it to its widest item.

                    lv.setDivider(new ColorDrawable(dividerColor));
                    lv.setDividerHeight(1);

                    int maxWidth = 0;
                    int i; View listItem;
                    for (i = 0; i < adapter.getCount(); i++) {
                         listItem = adapter.getView(i, null, null);
                         // measure(0, 0) is UNSPECIFIED in both directions, giving each item's
                         // natural width.
                         listItem.measure(0, 0);
                         int width = listItem.getMeasuredWidth();
                         if (width > maxWidth) {
                              maxWidth = width;
                         }
                    }
                    ViewGroup.LayoutParams lin = lv.getLayoutParams();
                    lin.width = maxWidth;
                    lv.setLayoutParams(lin);

                    // center the popup horizontally under the word.
                    params.x -= lin.width / 2;
                    // A 2dp gap between the line bottom and the popup.
                    params.y += DpConverter.dpToPx(context, 2.0F);

                    // clicking on the suggestion word replaces all chars in span's range
                    // with the string; "delete" removes the word.

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                         /** react on suggestion item being clicked **/
                         public void onItemClick(AdapterView parent, View v, int suggPos, long id)
                         {
                              Editable text = getText();
                              int beg = text.getSpanStart(span);
                              int end = text.getSpanEnd(span);
                              // getSpanStart returns -1 once the span has been removed from the
                              // text.
                              if (beg == -1) {
                                   // this span has disappeared from the text!  don't try to correct it.
                              }
                              else if (kindArray[suggPos].equals("suggestion")) {
                                   // The span goes first. suppressChanges stops the watcher from
                                   // resetting the timer or checking, but beforeTextChanged still
                                   // clears the spans that overlap.
                                   text.removeSpan(span);
                                   suppressChanges = true;        // no feedback loop
                                   text.replace(beg, end, textArray[suggPos]);
                                   suppressChanges = false;
                                   // seat the cursor after the word just inserted.
                                   setSelection(beg + textArray[suggPos].length());

                                   if (eventTracker != null) {
                                        eventTracker.logEvent("AcceptSuggestion",
                                                  "",
                                                  null);
                                   }
                              }
                              else if (kindArray[suggPos].equals("delete")) {
                                   text.removeSpan(span);
                                   suppressChanges = true;
                                   text.replace(beg, end, "");
                                   // After deletion, beg points at the char that followed the
                                   // word. In "a bad word", deleting "bad" leaves "a  word", and
                                   // removing the space at 2 gives "a word".
                                   String checkText = text.toString();

                                   // remove the space after the deleted word as well
                                   if (beg < checkText.length() && checkText.charAt(beg) == ' ')
                                        text.replace(beg, beg + 1, "");

                                   // Neither edit starts a check or resets the timer; the next
                                   // user edit does.
                                   suppressChanges = false;

                                   if (eventTracker != null) {
                                        eventTracker.logEvent("DeleteWord",
                                                  "",
                                                  null);
                                   }
                              }
                              dismissPopup();
                         }
                    });

                    // Highlight the span while the popup is shown.
                    suggestionDialog.setOnShowListener(new Dialog.OnShowListener()
                    {
                         @Override
                         public void onShow(DialogInterface arg0)
                         {
                              // The highlight is on only while the dialog is shown; both the
                              // cancel and dismiss paths clear it.
                              span.setHighlighted(true);
                         }
                    });
                    suggestionDialog.setOnCancelListener(new Dialog.OnCancelListener()
                    {
                         public void onCancel(DialogInterface arg0)
                         {
                              span.setHighlighted(false);
                              // Cancel and dismiss both clear the field, so a closed popup no
                              // longer blocks applyResponse.
                              suggestionDialog = null;
                         }
                    });
                    suggestionDialog.setOnDismissListener(new Dialog.OnDismissListener()
                    {
                         public void onDismiss(DialogInterface arg0)
                         {
                              span.setHighlighted(false);
                              suggestionDialog = null;
                         }
                    });
                    suggestionDialog.show();

               }
          }, 100);
     }


     /*
      * Dismiss the suggestion popup dialog.
      */
     final void dismissPopup()
     {
          if (suggestionDialog != null) {
               suggestionDialog.dismiss();
               suggestionDialog = null;
          }
     }

     /**
      * Applies a cached response for the sentence, or creates a checking task for it.
      *
      * @return the new task, or null if the response was taken from the cache
      */
     private CheckTextTask fetchSentence(String sentence, int offset, boolean isLast, EventLogger eventLogger)
     {
          // The key is the int hash of "sentence-isLast", for example "Hi.-false".
          Integer sentHash = cacheKey(sentence, isLast);
          RestCorrectionResult response = (RestCorrectionResult)responseCache.get(sentHash);
          if (response != null) {
               Log.i(TAG, "Fetch request from cache: " + sentence);
               // A cached response goes through the same text check as a fresh one, at the current
               // offset.
               applyResponse(response, offset, sentence);
               return null;
          }
          // The task is returned unstarted; the caller executes it and tracks it.
          return new CheckTextTask(this, sentence, offset, isLast, eventLogger);
     }

     static Integer cacheKey(String sent, boolean isLast)
     {
          return String.format("%s-%s", sent, isLast).hashCode();
     }
}
