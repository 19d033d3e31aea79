/*
 * Draws a horizontal, scrollable strip of suggested words, turns touches on it into picks, and
 * shows a popup offering to delete a selected word. setSuggestions copies up to 32 words into the
 * list and runs onDraw with a null canvas to reset the scroll bookkeeping. Each real draw lays the
 * words out left to right, caching each word's width in wordWidths and its left edge in
 * wordStarts, and records the word under touchX as pressedWord and pressedIndex. onTouchEvent
 * hands that pressed word to the input method, and showDeletePopup places its popup from the
 * cached starts and widths, so both depend on a prior draw.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.ColorRes;
import com.solrefen.android.DimenRes;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.AppStyles;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.animation.FillTextDrawable;
import com.solrefen.android.emoji.EmojiPluginManager;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.tablet.KeyboardPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CandidateView extends View {
	/**
	 * Appended to a shortened second suggestion in onDraw.
	 */
	private static final char ELLIPSIS = '\u2026';

	final Context context;

	/**
	 * Extra pixels added to each measured text width; setMinWordTextSize sets it to half the
	 * requested size.
	 */
	int wordPadding = 20;
	/**
	 * Used only to read a text size, paddings and a measured height.
	 */
	private final TextView measureView;
	final Paint textPaint;
	private final int iconSize;
	/**
	 * Taken once from the constructor's text size and used to centre the baseline in onDraw;
	 * setMinWordTextSize does not update it.
	 */
	private final int descent;
	private int baseMinWidth;
	/**
	 * Lower bound on a word cell's width; starts at the dimension resource and is recomputed by
	 * setMinWordTextSize.
	 */
	private int minWordWidth;

	final KeyboardPopup popup;
	/**
	 * While true, onDraw draws no highlight and a release picks nothing.
	 */
	boolean scrolling;
	private BlurMaskFilter blurFilter;
	private String customText;
	private boolean rtlEnabled;
	private boolean blurEnabled;
	/**
	 * True when the result is null or its typed word is not valid; onDraw reads it to colour the
	 * first two entries.
	 */
	private boolean typedWordAbsent;
	private boolean touchDisabled;
	/**
	 * When true, the next draw uses textColor for every entry; onDraw clears it at the end of each
	 * pass.
	 */
	private boolean skipFirstHighlight;
	/**
	 * Capped at 32 entries so every index fits wordWidths and wordStarts.
	 */
	final ArrayList<CharSequence> suggestions = new ArrayList<CharSequence>();
	private boolean suggestionsPending;
	/**
	 * Copied from the result's typedWordValid; together with typedWordAbsent being false, it makes
	 * the second word bold in the auto-correct colour.
	 */
	private boolean secondIsAutoCorrect;
	/**
	 * Right edge of the last laid-out word, reported as the horizontal scroll range.
	 */
	int contentWidth;
	private Typeface typeface;
	/**
	 * Background padding, read lazily on the first draw; its top edge bounds the highlight.
	 */
	private Rect padding;

	private final Paint desaturatedPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.DITHER_FLAG);

	LatinIME inputMethod;
	private int pressedIndex;
	private CharSequence pressedWord;
	private Drawable separatorDrawable;
	private FillTextDrawable highlightDrawable;
	private int textColor;
	private int autoCorrectColor;
	private int normalColor;
	/**
	 * -1 means no touch; otherwise a view x coordinate that onDraw shifts by the scroll offset for
	 * hit testing.
	 */
	private int touchX = -1;
	private boolean customTextEnabled;

	/**
	 * A zero entry means not yet measured; onDraw fills it, and resetLayout or setMinWordTextSize
	 * zero the whole array.
	 */
	final int[] wordWidths = new int[32];
	/**
	 * Left edge of each word in content coordinates, read by showDeletePopup.
	 */
	final int[] wordStarts = new int[32];
	/**
	 * Reused for every word, and reversed in place for right-to-left text.
	 */
	private final StringBuffer textBuffer = new StringBuffer(14);

	public CandidateView(Context context) {
		this(context, null);
	}

	public CandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		highlightDrawable = new FillTextDrawable(context.getResources()
				.getDrawable(DrawableIds.candidate_highlight), this);

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = context.getResources();

		popup = new KeyboardPopup(context);
		measureView = (TextView) inflate.inflate(LayoutIds.candidate_word, null);

		this.popup.initWindow();
		this.popup.initBackground();

		this.popup.setAnimationStyle(AppStyles.candidate_popup);

		textColor = res.getColor(ColorRes.candidate_text);
		autoCorrectColor = res.getColor(ColorRes.candidate_auto_correct);
		normalColor = res.getColor(ColorRes.candidate_normal);
		separatorDrawable = res.getDrawable(DrawableIds.candidate_separator);

		// Emoji are drawn 30 dp wide, e.g. 60 px at density 2.
		iconSize = (int) (30.0f * res.getDisplayMetrics().density);

		// On a tablet at density 1 the text size is raised 1.5 times, e.g. 20 px becomes 30 px;
		// dividing by a density of 1 leaves it unchanged.
		if (GraphicKeyboardUtils.isTablet()
				&& GraphicKeyboardUtils.getDensity(this.context) == 1.0) {
			float density = GraphicKeyboardUtils.getDensity(this.context);
			measureView.setTextSize((float) (1.5 * measureView.getTextSize())
					/ density);
			setMinimumHeight((int) (1.6 * this.getHeight() / density));
		}

		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		// Takes the possibly enlarged size from measureView, so the tablet scaling carries into
		// drawing.
		textPaint.setTextSize(measureView.getTextSize());
		textPaint.setStrokeWidth(0);
		textPaint.setTextAlign(Paint.Align.CENTER);
		descent = (int) textPaint.descent();
		baseMinWidth = (int) res.getDimension(DimenRes.candidate_min_width);
		minWordWidth = baseMinWidth;
		// Measuring sample text yields the padding and height that size the delete popup.
		measureView.setText("text");
		measureView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		paddingLeft = measureView.getPaddingLeft();
		paddingRight = measureView.getPaddingRight();
		measuredHeight = measureView.getMeasuredHeight();
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		scrollTo(0, getScrollY());
	}

	/**
	 * These three copy measureView's layout and are read only when placing the delete popup.
	 */
	final int paddingLeft;
	final int measuredHeight;
	final int paddingRight;

	public final void setInputMethod(LatinIME paramLatinIME) {
		this.inputMethod = paramLatinIME;
	}

	/**
	 * Lets scrolling span every laid-out word rather than just the visible width.
	 */
	@Override
	public int computeHorizontalScrollRange() {
		return contentWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// setSuggestions passes null, so only the bookkeeping below runs: contentWidth, the scroll
		// position and skipFirstHighlight.
		if (canvas != null) {
			super.onDraw(canvas);
		}
		contentWidth = 0;
		final int height = getHeight();
		if (padding == null) {
			padding = new Rect(0, 0, 0, 0);
			if (getBackground() != null) {
				getBackground().getPadding(padding);
			}
		}
		// The separator spans the height minus the bottom padding and is moved to each word's
		// right edge by translating the canvas.
		separatorDrawable.setBounds(0, getPaddingBottom(),
				separatorDrawable.getIntrinsicWidth(), getHeight()
						- getPaddingBottom());

		final int count = suggestions.size();
		final Rect bgPadding = this.padding;
		final Paint textPaint = this.textPaint;
		final int touchX = this.touchX;
		final int scrollX = getScrollX();
		final boolean scrolling = this.scrolling;
		final boolean typedWordValid = typedWordAbsent;

		final FillTextDrawable highlightDrawable = this.highlightDrawable;
		// Baseline that centres the text vertically, e.g. height 50, size 20 and descent 5 give
		// (50 + 20 - 5) / 2 = 32.
		int center = (int) (height + textPaint.getTextSize() - descent) / 2;

		float textSize = textPaint.getTextSize();

		if (blurEnabled) {
			// The blur filter is built once, with a radius of one density unit.
			if (blurFilter == null) {
				float displayDensity = getResources().getDisplayMetrics().density;
				blurFilter = new BlurMaskFilter(1.0f * displayDensity,
						BlurMaskFilter.Blur.NORMAL);
			}
			textPaint.setMaskFilter(blurFilter);
		} else {
			textPaint.setMaskFilter(null);
		}
		// Layout starts 3 px from the left; X advances past each word and ends as contentWidth.
		int X = 3;

		if (canvas != null) {

			if (customTextEnabled && customText != null) {
				X = drawCustomText(canvas, textPaint, center);
			} else {
				for (int i = 0; i < count; i++) {
					CharSequence suggestion = suggestions.get(i);
					// Empty entries are skipped without advancing X, and their wordStarts slot
					// keeps its old value.
					if (TextUtils.isEmpty(suggestion))
						continue;
					textPaint.setTypeface(typeface);

					textBuffer.setLength(0);

					// Only the second entry is shortened, when it is longer than 14 characters and
					// contains whitespace: the first 12 characters plus the ellipsis, e.g. "see
					// you later alligator" becomes "see you late…".
					if (i == 1 && suggestion.length() > 14
							&& containsWhitespace(suggestion))
						textBuffer.append(suggestion.subSequence(0, 12))
								.append(ELLIPSIS);
					else
						textBuffer.append(suggestion);
					CharSequence toDraw;
					if (rtlEnabled && ImeUtils.isRtlText(textBuffer.toString()))
						toDraw = textBuffer.reverse();
					else
						toDraw = textBuffer;

					// Parsed as (i == 0 && !typedWordValid) || skipFirstHighlight, so the first
					// entry gets textColor when typedWordAbsent is false, and every entry does
					// while skipFirstHighlight is set.
					if (i == 0 && !typedWordValid || skipFirstHighlight)
						textPaint.setColor(textColor);
					else if (i == 1 && !typedWordValid && secondIsAutoCorrect) {
						textPaint.setTypeface(Typeface.DEFAULT_BOLD);
						textPaint.setColor(autoCorrectColor);
					} else {
						textPaint.setColor(normalColor);
					}
					int len = toDraw.length();

					int wordWidth = wordWidths[i];

					// Measured once per reset as max(minWordWidth, text width + wordPadding), e.g.
					// text 40, padding 20 and minimum 50 give 60.
					if (wordWidth == 0) {
						float textWidth = textPaint.measureText(toDraw, 0, len);
						wordWidth = Math.max(minWordWidth, (int) textWidth
								+ wordPadding);
						wordWidths[i] = wordWidth;
					}

					// extract emoji into list
					List<Drawable> emojiDrawables = null;
					if (EmojiPluginManager.isEnabled())
						emojiDrawables = EmojiPluginManager
								.getEmojiDrawables(toDraw.toString());
					// Words drawn as emoji get 5 extra pixels before them.
					if (emojiDrawables != null && emojiDrawables.size() > 0) {
						X += 5;
					}

					wordStarts[i] = X;

					// Hit test in content coordinates, with the cell's left edge inclusive and its
					// right edge exclusive; a match sets the pressedWord and pressedIndex that
					// onTouchEvent acts on.
					if (touchX != -1 && !scrolling
							&& touchX + scrollX >= X
							&& touchX + scrollX < X + wordWidth) {
						if (canvas != null) {
							// Translating makes the highlight bounds word-local; the canvas is
							// translated back right after drawing.
							canvas.translate(X, 0);
							highlightDrawable.setBounds(0, bgPadding.top,
									wordWidth, height);
							highlightDrawable.draw(canvas);
							canvas.translate(-X, 0);

						}
						pressedWord = suggestion;
						pressedIndex = i;
					}

					if (canvas != null) {
						// if emojiDrawables is available, draw them instead
						if (emojiDrawables != null && emojiDrawables.size() > 0) {
							// Each emoji bitmap is drawn iconSize apart and centred vertically by
							// its intrinsic height; the cached width then becomes the icon total
							// plus 3, e.g. two icons of 60 give 123.
							int textPaddingSum = 0;
							for (int j = 0; j < emojiDrawables.size(); j++) {
								emojiDrawables.get(j).setBounds(0, 0, iconSize,
										getHeight());
								canvas.drawBitmap(
										((BitmapDrawable) emojiDrawables.get(j))
												.getBitmap(),
										X, getHeight() / 2
												- emojiDrawables.get(j)
														.getIntrinsicHeight()
												/ 2, textPaint);
								X += iconSize;
								textPaddingSum += iconSize;
							}
							X += 3; // after emoji text
							wordWidths[i] = textPaddingSum + 3;
						} else
							canvas.drawText(toDraw, 0, len, X + wordWidth / 2,
									center, textPaint);

						if (emojiDrawables != null && emojiDrawables.size() > 0) {
							// X already moved past the icons and the 3-pixel gap, so pulling back
							// by the measured width makes the advance below net out to the icon
							// total + 3 + half a separator.
							X -= wordWidth;
						}

						textPaint.setColor(normalColor);
						canvas.translate(X + wordWidth, 0);
						separatorDrawable.draw(canvas);
						canvas.translate(-X - wordWidth, 0);
					}
					// The next word starts half a separator width after this word's cell ends.
					X += wordWidth + separatorDrawable.getIntrinsicWidth() / 2;
				}

			}
		}
		// Restores the text size, which drawCustomText may have shrunk.
		textPaint.setTextSize(textSize);
		contentWidth = X;
		// Reapplies the stored scrollOffset whenever the view's scroll differs from it.
		if (scrollOffset != scrollX)
			scrollTo(scrollOffset, getScrollY());
		skipFirstHighlight = false;
	}

	/**
	 * Shrinks the paint 1 px at a time until the text fits 90% of the view width, e.g. 360 px for
	 * a 400 px view, then draws it from 10 px in and returns its right edge as the content width.
	 */
	private int drawCustomText(Canvas canvas, Paint paint, int center) {
		float textWidth = paint.measureText(customText);
		while (textWidth > getWidth() * 0.9)// shrink the text until it fits
		{
			paint.setTextSize(paint.getTextSize() - 1);
			textWidth = paint.measureText(customText);
		}
		canvas.drawText(customText, 0, customText.length(), 10 + textWidth / 2,
				center, paint);
		return (int) (10 + textWidth);// show after text
	}

	public final void setSuggestions(SuggestionResult suggestionResult) {
		// resetLayout empties the list and zeroes the cached widths, so the new words are measured
		// fresh.
		resetLayout();
		if (this.popup.isShowing()) {
			this.popup.dismiss();
		}
		if (suggestionResult != null) {
			// Copies at most 32 words; an empty result runs no iterations.
			int length = Math.min(suggestionResult.size(), 32);
			for (int i = 0; i < suggestionResult.size(); i++) {
				suggestions.add(suggestionResult.getWord(i));
				if (--length == 0)
					break;
			}
		}
		suggestionsPending = false;
		typedWordAbsent = (suggestionResult == null || !suggestionResult.typedWordValid);
		scrollTo(0, getScrollY());
		scrollOffset = 0;
		secondIsAutoCorrect = suggestionResult == null ? false
				: suggestionResult.typedWordValid;
		// A non-empty result turns custom text off so the words are drawn.
		if (customTextEnabled && suggestionResult != null
				&& suggestionResult.size() > 0) {
			customTextEnabled = false;
		}
		// The null-canvas pass resets the scroll state at once; invalidate then schedules the real
		// draw.
		onDraw(null);
		invalidate();
		requestLayout();
	}

	/**
	 * Stops scanning at the first whitespace character.
	 */
	private static boolean containsWhitespace(CharSequence word) {
		boolean hasWhitespace = false;
		for (int i = 0; i < word.length(); i++) {
			if (Character.isWhitespace(word.charAt(i))) {
				hasWhitespace = true;
				break;
			}
		}
		return hasWhitespace;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ColorMatrix m = new ColorMatrix();
		// Zero saturation makes the filter render in greyscale.
		m.setSaturation(0f);
		desaturatedPaint.setColorFilter(new ColorMatrixColorFilter(m));
	}

	public final void dismissPopup() {
		if (this.popup != null && this.popup.isShowing())
			this.popup.dismiss();
	}

	public final void resetLayout() {
		this.clearSuggestions();
		// Zeroed widths force onDraw to measure each word again.
		Arrays.fill(wordWidths, 0);
		Arrays.fill(wordStarts, 0);
	}

	int scrollOffset;

	private GestureDetector gestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Created on the first touch, using minWordWidth as it is at that moment.
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(context,
					new CandidateViewGestureListener(this, minWordWidth));
		boolean consumed = true;
		if (touchDisabled) {
			consumed = false;
		} else if (this.inputMethod != null ? this.inputMethod.isCandidateGestureDisabled()
				|| !this.gestureDetector.onTouchEvent(me)
				: !this.gestureDetector.onTouchEvent(me)) {
			final int action = me.getAction();

			final int x = (int) me.getX();
			final int y = (int) me.getY();
			// Stored for the next draw's hit test; pressedWord still reflects the previous draw.
			touchX = x;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Redrawing runs the hit test, which sets pressedWord for this touch.
				highlightDrawable.setSlideEnabled(true);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move at or above the top edge picks the pressed word immediately and clears it
				// so the release does not pick it again.
				if ((y <= 0) && (pressedWord != null)) {
					if (this.inputMethod != null) {
						this.inputMethod.pickSuggestion(pressedIndex, pressedWord);
					}
					pressedWord = null;
					pressedIndex = -1;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A popup showing a different word is dismissed first; if a popup is still showing
				// after that, the word is not picked.
				if (!this.scrolling && (pressedWord != null)) {
					if ((this.selectedWord != null)
							&& (!this.selectedWord.equals(pressedWord))
							&& (this.popup.isShowing())) {
						this.popup.dismiss();
					}
					if ((this.inputMethod != null) && !this.popup.isShowing()) {
						this.inputMethod.pickSuggestion(pressedIndex, pressedWord);
					}
				}
				pressedWord = null;
				pressedIndex = -1;
				requestLayout();
				invalidate();
				break;
			}
		}
		// False only when touch is disabled.
		return consumed;
	}

	int popupX;
	int popupY;
	Button deleteButton;
	CharSequence selectedWord;
	LinearLayout deletePopupLayout;
	int selectedIndex;

	/**
	 * Clears the touch point and the selected index and closes the popup.
	 */
	final void resetSelection() {
		touchX = -1;
		selectedIndex = -1;
		if (this.popup != null)
			this.popup.dismiss();
	}

	// Shows a popup above the given suggestion offering to delete it.
	static void showDeletePopup(CandidateView view, int index) {
		// Index -1 clears the selection; any other index yields a non-null string, so the branch
		// below always runs for a valid index.
		CharSequence word = index == -1 ? null : view.suggestions.get(index).toString();
		int previousIndex = view.selectedIndex;
		view.selectedIndex = index;
		if (previousIndex != view.selectedIndex || word != null) {
			if (index == -1) {
				view.resetSelection();
			} else {
				view.selectedWord = word == null ? view.suggestions.get(index) : word;
				// The layout and its two buttons are built once and reused for later selections.
				if (view.deletePopupLayout == null) {
					view.deletePopupLayout = new LinearLayout(view.context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = 1;
					layoutParams.rightMargin = 2;
					layoutParams.topMargin = 1;
					view.deletePopupLayout.setLayoutParams(layoutParams);
					view.deletePopupLayout.setPadding(2, 0, 2, 0);
					view.deletePopupLayout.setId(4);
					view.deletePopupLayout.setOrientation(LinearLayout.HORIZONTAL);
					view.deleteButton = new Button(view.context);
					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					view.deleteButton.setLayoutParams(buttonParams);
					view.deleteButton.setId(5);
					view.deleteButton.setOnClickListener(new CandidateViewDeleteListener(view));
					view.deleteButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					Button cancelButton = new Button(view.context);
					cancelButton.setLayoutParams(buttonParams);
					cancelButton.setId(6);
					cancelButton.setOnClickListener(new CandidateViewCancelListener(view));
					cancelButton.setText("cancel");
					view.deletePopupLayout.addView(view.deleteButton);
					view.deletePopupLayout.addView(cancelButton);
				}
				String text = "Delete \"" + view.selectedWord.toString() + "\"";
				view.deleteButton.setText(text);
				view.popup.setContentView(view.deletePopupLayout);
				// Measures the whole delete label plus "Cancel", then adds wordPadding.
				int textWidth = (int) (view.textPaint.measureText(text + "Cancel", 0,
						text.length() + 6) + view.wordPadding);
				int popupWidth = view.paddingLeft + textWidth + view.paddingRight;
				int popupHeight = view.measuredHeight;
				// Centres the popup over the word, e.g. start 100, left padding 10, scroll 0, word
				// width 80 and text width 200 give wordLeft 90 and popupX 30.
				int wordLeft = view.wordStarts[index] - view.paddingLeft - view.getScrollX();
				view.popupX = (view.wordWidths[index] - textWidth) / 2 + wordLeft;
				// A negative y of one popup height places the popup above the view's top.
				view.popupY = -popupHeight;
				int[] location = new int[2];
				view.getLocationInWindow(location);
				// A popup that is already showing is only moved; otherwise it is sized and shown.
				if (view.popup.isShowing()) {
					view.popup.update(view.popupX, location[1] + view.popupY, -1, -1);
				} else {
					view.popup.setWidth(popupWidth);
					view.popup.setHeight(popupHeight);
					view.popup.showAt(view, view.popupX, location[1] + view.popupY);
				}
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.resetSelection();
	}

	/**
	 * Nonzero theme colours override the current ones; with no keyboard view the colours come from
	 * resources. A missing separator falls back to the resource drawable, and the highlight
	 * drawable is rebuilt on every call.
	 */
	public final void applyKeyboardTheme(LatinKeyboardBaseView keyboardView) {
		Drawable themeHighlight = null;
		if (keyboardView != null) {
			this.typeface = keyboardView.getKeyboardTheme().getCandidateTypeface();
			this.separatorDrawable = keyboardView.getKeyboardTheme().getDividerBackground();
			if (keyboardView.getKeyboardTheme().getCandidateNormalColor() != 0) {
				this.textColor = keyboardView.getKeyboardTheme().getCandidateNormalColor();
			}
			if (keyboardView.getKeyboardTheme().getCandidateNormalColor() != 0) {
				this.normalColor = keyboardView.getKeyboardTheme()
						.getCandidateNormalColor();
			}
			if (keyboardView.getKeyboardTheme().getCandidateRecommendedColor() != 0) {
				this.autoCorrectColor = keyboardView.getKeyboardTheme()
						.getCandidateRecommendedColor();
			}
			themeHighlight = keyboardView.getKeyboardTheme().getCandidateHighlight();
		} else {
			this.separatorDrawable = null;
			this.textColor = getResources().getColor(ColorRes.candidate_text);
			this.normalColor = getResources().getColor(ColorRes.candidate_normal);
			this.autoCorrectColor = getResources().getColor(ColorRes.candidate_auto_correct);
		}
		if (this.separatorDrawable == null) {
			this.separatorDrawable = getResources().getDrawable(DrawableIds.candidate_separator);
		}
		Drawable highlight;
		if (themeHighlight == null) {
			highlight = getResources().getDrawable(DrawableIds.candidate_highlight);
		} else {
			highlight = themeHighlight;
		}
		this.highlightDrawable = new FillTextDrawable(highlight, this);
		this.separatorDrawable.setBounds(0, 0,
				this.separatorDrawable.getIntrinsicWidth(),
				this.separatorDrawable.getIntrinsicHeight());
		if (isShown()) {
			invalidate();
			forceLayout();
			return;
		}
	}

	public final void clearSuggestions() {
		// Clearing the press state keeps a later release from picking a word that is no longer
		// listed.
		this.touchX = -1;
		this.pressedWord = null;

		this.pressedIndex = -1;
		synchronized (this.suggestions) {
			this.suggestions.clear();
		}
		invalidate();
	}

	public final void setRtlEnabled(boolean rtlEnabled) {
		this.rtlEnabled = rtlEnabled;
	}

	/**
	 * A size above 5 is treated as dp, e.g. 16 at density 2 gives 32 px; 5 or less restores the
	 * default size. Cached widths are cleared so words are remeasured at the new size.
	 */
	public final void setMinWordTextSize(int size) {
		if (size > 5) {
			float scale = getResources().getDisplayMetrics().density;
			textPaint.setTextSize(scale * size);
		} else {
			textPaint.setTextSize(measureView.getTextSize());
		}
		Rect bounds = new Rect();
		// Only the first four characters are measured, and minWordWidth is at least 70% of the
		// base minimum.
		textPaint.getTextBounds("HyjQY", 0, 4, bounds);
		minWordWidth = Math.max(bounds.width(), (int) (baseMinWidth * .7));
		wordPadding = size / 2;
		Arrays.fill(wordWidths, 0);
		Arrays.fill(wordStarts, 0);
		invalidate();
	}

	/**
	 * Height of a sample that covers both ascenders and descenders.
	 */
	public final float getTextHeight() {
		Rect bounds = new Rect();
		textPaint.getTextBounds("HyjQY", 0, 4, bounds);
		return bounds.height();
	}

	/**
	 * Only disabling has an effect; passing true changes nothing.
	 */
	public final void setCustomTextEnabled(boolean enabled) {
		if (!enabled) {
			customTextEnabled = false;
			customText = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable background = getBackground();
		if (background != null) {
			// Uses the size from the previous layout, since getWidth and getHeight are not updated
			// until layout.
			background.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Recases each non-empty suggestion for the locale and keeps empty ones as they are. The list
	 * is then rebuilt, capped at 32, with widths reset, since the recased text measures
	 * differently. It does nothing while custom text is on or the list is empty.
	 */
	public final void applyLocaleTransform(Locale locale, boolean autoCapitalize, boolean capitalizeFirst) {
		if (!customTextEnabled && suggestions != null
				&& suggestions.size() != 0) {

			ArrayList<CharSequence> arraylist = suggestions;
			ArrayList<CharSequence> cased = new ArrayList<CharSequence>(
					arraylist.size());
			Iterator<CharSequence> iterator = arraylist.iterator();
			do {
				if (!iterator.hasNext())
					break;
				CharSequence charsequence = iterator.next();
				if (TextUtils.isEmpty(charsequence)) {
					cased.add(charsequence);
				} else {
					String s = SuggestionCapitalizer.applyCase(locale, autoCapitalize,
							capitalizeFirst, charsequence.toString(), true);
					cased.add(s);
				}
			} while (true);
			resetLayout();
			int remaining = Math.min(cased.size(), 32);
			for (int k = 0; k < cased.size(); k++) {
				suggestions.add(cased.get(k));
				if (--remaining == 0)
					break;
			}

			invalidate();
		}
	}

	public final void disableBlur() {
		blurEnabled = false;
	}
}
