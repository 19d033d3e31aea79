/*
 * Renders the expanded suggestion panel as a keyboard of word keys and turns touches on it into
 * choices. The strip gives it a keyboard through setKeyboard and opens it with showMoreKeysPanel.
 * That call stores the action listener and the SuggestionsUpdater callback, and records where the
 * panel sits relative to the strip, so translateX and translateY can convert touches the strip
 * forwards in its own coordinates. Key events reach keyListener, which dismisses the panel,
 * reports the pending word, or maps a suggestion key to a word index for onKeyHandled.
 * setKeyboardTheme has to run before setKeyboard, because setKeyboard reads the theme's vertical
 * correction.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.solrefen.android.DimenRes;
import com.solrefen.android.emoji.EmojiPluginManager;
import com.solrefen.android.keyboardtheme.KeyboardActionListener;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.keyboardtheme.NoOpActionListener;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.keyboard.keys.KeyIcons;
import com.solrefen.tablet.AItypeKey;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.KeyDetector;
import com.android.inputmethod.latin.KeyLabelPainter2;
import com.android.inputmethod.latin.KeyPainter;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.NearestKeyFinder;
import com.android.inputmethod.latin.NoOpInputListener;
import com.android.inputmethod.latin.InputListener;
import com.android.inputmethod.latin.PointerTracker;
import com.android.inputmethod.latin.PointerTrackerListener;
import com.android.inputmethod.latin.PointerTrackerSetup;

import java.util.List;
import java.util.Locale;

public final class MoreSuggestionsView extends LatinKeyboardBaseView {

    /**
     * Both pointer setups return this no-op handler, so panel keys take effect only through
     * keyListener.
     */
    static final InputListener NO_OP_INPUT_LISTENER = new NoOpInputListener();

	public MoreSuggestionsView(Context context, AttributeSet attrs, 
					int defStyle) {						
		super(context, attrs, defStyle);

		Resources res = context.getResources();		
		// mainLayout is a plain KeyDetector, while moreLayout is a NearestKeyFinder built with the
		// more_suggestions_key_slop dimension.
		mainLayout = new KeyDetector();
        moreLayout = new NearestKeyFinder(res.getDimension(DimenRes.more_suggestions_key_slop));

        // Used to turn the 2dp gap between emoji drawables into pixels.
        density = context.getResources().getDisplayMetrics().density;
	}
    public MoreSuggestionsView(Context context, AttributeSet attrs) {		 
        this(context, attrs, 0);
    }
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a keyboard the view wraps its keys exactly, keyboard size plus padding, and
		// showMoreKeysPanel later centres the container using this size; without one it falls back
		// to the default measure.
		Keyboard keyboard = getKeyboard();
		if (keyboard != null) {
			setMeasuredDimension(
		            keyboard.getMinWidth() + getPaddingLeft() + getPaddingRight(),
					keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

    @Override
    public final void setKeyboard(KeyboardLayout inputView) {
    	super.setKeyboard(inputView);

        // Negative padding offsets map view coordinates to keyboard coordinates: with a left
        // padding of 12, a touch at x 12 lands on keyboard x 0. moreLayout also shifts vertically
        // by the theme's correction, so theme must be set first.
        mainLayout.setKeyboard(inputView, -getPaddingLeft(), -getPaddingTop());
        moreLayout.setKeyboard(
                inputView, -getPaddingLeft(),
                -getPaddingTop() + theme.getVerticalCorrection());    	
    }

    @Override
    public final KeyDetector getKeyboardSet() {
        // A PointerTracker that is driven with this view as its setup, as the strip does for
        // forwarded slides, finds keys through moreLayout; onTouchEvent passes stateProvider
        // instead, which uses mainLayout.
        return moreLayout;
    }

    @Override
    public final KeyboardActionListener getFeedbackListener() {
        return keyListener;
    }

    @Override
    public final PointerTrackerListener getPointerListener() {
        return this;
    }

    @Override
    public final InputListener getKeyHandler() {
        return NO_OP_INPUT_LISTENER;
    }

    @Override
    public final boolean dismissMoreSuggestions() {
        // The dispatching flag blocks re-entry: a nested call made while
        // callback.dismissMoreSuggestions runs returns false instead of calling back again. It
        // also returns false before any showMoreKeysPanel call has set a callback.
        if (dispatching || callback == null) {
            return false;
        }
        dispatching = true;
        final boolean dismissed = callback.dismissMoreSuggestions();
        dispatching = false;
        return dismissed;
    }

    public final int translateX(int x) {
        // Uses the offset recorded by the last showMoreKeysPanel; before any show the offset is 0
        // and coordinates pass through unchanged.
        return x - xOffset;
    }

    public final int translateY(int y) {
        return y - yOffset;
    }

    /**
     * Shows the panel (the parent container) in window, centred on pointX of parentView with its
     * bottom at pointY. Keys go to listener, dismissal to callback.
     */
    public final void showMoreKeysPanel(View parentView, SuggestionsUpdater callback, int pointX, int pointY,
            PopupWindow window, KeyboardActionListener listener) {
        this.callback = callback;
        this.listener = listener;
        final View container = (View) getParent();
        // Centres on pointX, clamped so the panel never starts left of parentView: pointX 360 with
        // a 400-wide container gives 160, while pointX 100 gives 0 instead of -100.
        final int x = Math.max(0, pointX - container.getMeasuredWidth() / 2);
        // Puts the container's content bottom, its bottom edge less bottom padding, at pointY:
        // height 300, bottom padding 10 and pointY 0 give y -290, above the parent's top.
        final int y = pointY - container.getMeasuredHeight() + container.getPaddingBottom();
        // The reused coordinates buffer turns the parent-relative x and y into the window
        // coordinates that showAtLocation expects.
        parentView.getLocationInWindow(coordinates);
        window.showAtLocation(parentView, Gravity.NO_GRAVITY, x + coordinates[0], y + coordinates[1]);
        // The offsets stay parent-relative, the space the strip's own touches arrive in, and add
        // the container's padding to reach its content area.
        xOffset = x + container.getPaddingLeft();
        yOffset = y + container.getPaddingTop();
    }

    public final void onPointerAdded(PointerTracker tracker) {
    }

    public final void onPointersCancelled() {
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent me) {
        final int action = me.getAction();
        final long eventTime = me.getEventTime();
        // Takes the pointer at the action index, so a second finger's down or up is tracked under
        // its own id. Every event is consumed, and stateProvider routes key results to
        // keyListener.
        final int index = MotionEventCompat.getActionIndex(me);
        final int id = me.getPointerId(index);
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        final PointerTracker tracker = PointerTracker.getInstance(id, this);
        tracker.onTouchAction(action, x, y, eventTime, stateProvider);
        return true;
    }

    public final void setKeyboardTheme(KeyboardTheme2 theme) {
        // The stored theme also drives label size, typeface, key padding and the vertical
        // correction used by setKeyboard.
        this.theme = theme;
    
        stickyKeyDrawable = KeyIcons.getCaseIcon(this.theme);
        activeKeyDrawable = KeyIcons.getLabelIcon(this.theme);
        normalKeyDrawable = KeyIcons.getSymbolIcon(this.theme);
    }

    @Override    
    protected final float computeLabelSize(AItypeKey key, Paint labelPaint, KeyboardTheme2 keyTheme) {
        // Ignores keyTheme and scales the stored theme's text size by key height and 0.7, so a
        // 100-pixel key gets 70 times the theme value. It also sets the theme typeface on
        // labelPaint, which is why drawKeyContent applies Typeface.DEFAULT only after calling
        // this.
        final float size = theme.getKeyTextSize(null) * key.keyHeight * 0.7f;
        labelPaint.setTypeface(theme.getEffectiveTypeface());
        return size;
    }
    
    @Override
    protected final void drawKeyContent(final Canvas canvas, final Paint labelPaint, final Rect clipRegion,
    	    final int offsetInSlot, final int topSlop, final boolean altGrMode, final AItypeKey key, final boolean shifted,
    	    final boolean shouldDrawBackground, final boolean shouldDrawLabel, final boolean shouldDrawIcon,
    	    final float positionX, final float positionY, final boolean doNotUseDefaultFont,
    	    final KeyLabelPainter2 keyLabelPainter, final boolean isSpaceKey, final Locale currentLocale) {

        // Draw the key background first, then the label or icon.
        canvas.translate(key.x + offsetInSlot, key.y + topSlop);
        // Everything below draws relative to the key's origin, and each exit path translates back
        // by the same amounts so later keys are not shifted.
        drawKeyBackground(canvas, key, shifted, positionX, positionY);
        // Draws a label when the key has one or a background is requested, and then only if the
        // background flag is set, a label is wanted without an icon, or a modifier or sticky key
        // is drawn in default-font mode.
        if (null != key &&  (!TextUtils.isEmpty(key.label) || shouldDrawBackground)
                && (shouldDrawBackground || shouldDrawLabel && !shouldDrawIcon || doNotUseDefaultFont && (key.modifier || key.sticky)) ){
            final float oldTextSize = labelPaint.getTextSize();
            final float textSize = computeLabelSize(key, labelPaint, theme);
            if(doNotUseDefaultFont) {
                labelPaint.setTypeface(Typeface.DEFAULT);
            }
            if (labelPaint.getTextSize() != textSize)
                labelPaint.setTextSize(textSize);
            String sKeyLabel = KeyPainter.getKeyLabel(altGrMode, key, shouldDrawBackground,
                    isSpaceKey, currentLocale, getKeyboard(), theme);
            // Emoji labels are drawn as drawables and the method returns early, undoing both the
            // per-emoji moves and the key translation itself.
            if (EmojiPluginManager.isEnabled() && EmojiPluginManager.containsEmoji(sKeyLabel)) {
                float totalDrawnWidth = 0;
                // For key -1101 the plain label is drawn first and the emojis follow to its right,
                // so the label's width is taken from the space left for them.
                if (key.keyCode == -1101) {
                    drawKeyLabel(canvas, labelPaint, clipRegion, key, sKeyLabel, oldTextSize);
                    float textWidth = labelPaint.measureText(sKeyLabel);
                    totalDrawnWidth += textWidth;
                    canvas.translate(textWidth, 0);
                }
                List<Drawable> drawables = EmojiPluginManager.getEmojiDrawables(sKeyLabel);
                float emojiCount = drawables.size();
                // The remaining width is split evenly among the emojis.
                int maxWidth = (int) ((key.keyWidth - totalDrawnWidth) / emojiCount);
                for (Drawable d : drawables) {
                    // Each drawable shrinks to its share but never grows: key width 300, label 100
                    // and two emojis give maxWidth 100, so a 150-pixel drawable scales by 2/3 to
                    // 100 while an 80-pixel one stays at 80.
                    float drawableRatio = Math.min(maxWidth / (d.getIntrinsicWidth() * 1f), 1f);
                    int width = (int) (d.getIntrinsicWidth() * drawableRatio);
                    int height = (int) (d.getIntrinsicHeight() * drawableRatio);
                    float spacing = width + 2f * density;
                    d.setBounds(0, 0, width, height);
                    d.draw(canvas);
                    totalDrawnWidth += spacing;
                    canvas.translate(spacing, 0);
                }
                canvas.translate(-totalDrawnWidth, 0);
                canvas.translate(-key.x - offsetInSlot, -key.y - topSlop);
                return;
            }

            drawKeyLabel(canvas, labelPaint, clipRegion, key, sKeyLabel, oldTextSize);

        }

        // Icons are drawn only on unshifted keys without a background; the theme's key padding is
        // updated before it is read.
        if(!shifted && !shouldDrawBackground && shouldDrawIcon) {

            theme.updateKeyPadding(key, !doNotUseDefaultFont);

            float startY = theme.getKeyPadding().top;
            float endY = theme.getKeyPadding().right;
            boolean hasShift = isShifted();
            getResources();

            KeyPainter.drawKeyIcon(canvas, clipRegion, key, positionX, positionY, startY, endY);
        }

        canvas.translate(-key.x - offsetInSlot, -key.y - topSlop);
    }

    /**
     * Routes panel key events. listener stays null until showMoreKeysPanel sets it, so key down
     * and up need the panel to have been shown.
     */
    final KeyboardActionListener keyListener = new NoOpActionListener() {
        @Override
        public void onKeyDown(int primaryCode, boolean hasShift) {
            listener.onKeyDown(primaryCode, hasShift);
        }

        @Override
        public void onKeyUp(int primaryCode, boolean hasShift) {
            listener.onKeyUp(primaryCode, hasShift);
        }

        @Override
        public void onTextInput(int primaryCode, char[] keyCodes, int x, int y) {
        	// Code -1100 only closes the panel.
        	if (-1100 == primaryCode) {
                MoreSuggestionsView.this.dismissMoreSuggestions();
        	} else if (-1101 == primaryCode) {
                final MoreSuggestionsKeyboard keyboard = ((MoreSuggestionsKeyboard)MoreSuggestionsView.this.getKeyboard());
        		if (keyboard != null) {
            		String parNumber = keyboard.getPendingWord();
        			if (false == TextUtils.isEmpty(parNumber) && !PredictorSettings.isBlacklisted2(parNumber)
                        && callback != null) {
        				callback.onSuggestionChosen(parNumber);
        			}
        		}
                MoreSuggestionsView.this.dismissMoreSuggestions();
        	} else {
        		// Suggestion keys use codes starting at 1024
            	final int index = primaryCode - 1024;
                // Only indexes 0 to 17 are forwarded, one for each of the 18 word views the strip
                // creates; code 1030 gives index 6, and codes outside the range are dropped.
                if (index >= 0 && index < 18) {
                	listener.onKeyHandled(index);
                }
        	}
        }

		@Override
		public void onStartInput() {
			listener.onStartInput();			
		}
    };

    /**
     * Setup passed by onTouchEvent; it matches the view's own setup except that keys are found
     * with mainLayout instead of moreLayout.
     */
    private final PointerTrackerSetup stateProvider = new PointerTrackerSetup() {
        @Override
        public KeyDetector getKeyboardSet() {
            return mainLayout;
        }

        @Override
        public KeyboardActionListener getFeedbackListener() {
            return keyListener;
        }

        @Override
        public PointerTrackerListener getPointerListener() {
            return MoreSuggestionsView.this;
        }

        @Override
        public InputListener getKeyHandler() {
            return NO_OP_INPUT_LISTENER;
        }
    };

    final KeyDetector mainLayout;
    private final KeyDetector moreLayout;

    private boolean dispatching;
    /**
     * Position of this view's origin relative to the strip's parent view, recorded by
     * showMoreKeysPanel.
     */
    private int xOffset;
    private int yOffset;
    private final int[] coordinates = new int[2];

    private final float density;

    /**
     * Both are set together by showMoreKeysPanel and are null before the first show.
     */
    KeyboardActionListener listener;
    SuggestionsUpdater callback;

}
