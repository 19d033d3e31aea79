/*
 * Shows suggestion words in a strip of 18 reusable views and handles picking them, either directly
 * or from an expanded panel. setSuggestions clears the views, stores the SuggestionResult and has
 * SuggestionStripLayoutHelper fill the word and separator views. Their Integer tags give the
 * position that onClick passes to LatinIME.pickSuggestion. A long press or an upward drag calls
 * showMoreSuggestions, which snapshots the words, builds a MoreSuggestionsKeyboard and opens
 * MoreSuggestionsView in a popup; dispatchTouchEvent then routes the same touch into that panel.
 * Theme colours, typeface, highlight index and upgrade flag are static, so every instance shares
 * them.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrefen.android.AppStyles;
import com.solrefen.android.ColorRes;
import com.solrefen.android.DimenRes;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.animation.FillTextDrawable;
import com.solrefen.android.keyboardtheme.KeyboardActionListener;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.keyboardtheme.NoOpActionListener;
import com.solrefen.android.ui.controls.SuggestionViewTextView;
import com.solrefen.android.ui2.ViewHelper;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.solrefen.tablet.MoreKeysPopup;
import com.solrefen.tablet.PopupListener;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.PointerTracker;
import com.android.inputmethod.latin.SuggestionCapitalizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class SuggestionStripView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private static final String logTag = SuggestionStripView.class.getName();

    LatinIME inputMethod;
    private KeyboardTheme2 keyboardConfig;
    private int verticalGap;
    
    /**
     * Filled in setKeyboardView; a zero theme value leaves the previous static value in place.
     */
    static int backgroundColor;
    static int fillColor;
    static int shadowColor;
    static int textColor;
    
    // Container of the suggestion text views
    private final ViewGroup container;
    /**
     * Holds the 18 word TextViews in tag order 0 to 17; separatorViews uses the same tags.
     */
    private final ArrayList suggestionViews = new ArrayList();
    private final ArrayList separatorViews = new ArrayList();
    private final SuggestionStripLayoutHelper suggestionsAdapter;
    private SuggestionResult currentSuggestions = SuggestionResult.EMPTY;
    /**
     * Snapshot of currentSuggestions taken when the panel opens; indexes chosen in the panel are
     * looked up here.
     */
    SuggestionResult suggestionList = SuggestionResult.EMPTY;
    private final SuggestionPicker suggestionPicker = new SuggestionPicker(this);
    private TextView footerText;
    
    // 0: idle, 1: touch started, 2: sliding
    private int touchState = 0;
    /**
     * Last point the strip handled itself; showMoreSuggestions copies it into anchorX and anchorY,
     * and the slide distance is measured from there.
     */
    private int downX;
    private int downY;
    private int anchorX;
    private int anchorY;    
    private final GestureDetector gestureDetector;
    /**
     * Pixel distance a forwarded touch must move before it counts as a slide; it is 0 in edit
     * mode.
     */
    private final int slideThreshold;
    // The popup window that contains MoreSuggestionsView
    private final MoreKeysPopup popupController;
    private final View moreSuggestionsContainer;
    private final MoreSuggestionsView moreSuggestionsView;

    private final KeyboardActionListener moreSuggestionsListener = new NoOpActionListener() {
    	@Override
        public boolean onKeyHandled(int primaryCode) {
            // primaryCode here is the word index produced by MoreSuggestionsView's key mapping,
            // resolved against the snapshot rather than the live list. The panel closes after the
            // pick.
            final String text = suggestionList.getWord(primaryCode);
            if (null != inputMethod)
            {
            	inputMethod.pickSuggestion(primaryCode, text);
            }
            dismissMoreKeyboard();
            return true;
        }

        @Override
        public void onStartInput() {
        	dismissMoreKeyboard();
        }
    };
    
    private Locale locale;
	private boolean spaceAfterEnabled;
	private boolean punctuationEnabled;	
    private Locale fallbackLocale;

    static Typeface typeface = Typeface.DEFAULT;

    /**
     * Callback handed to MoreSuggestionsView: dismissal reports whether a panel was closed, and a
     * chosen word, which is cast to String, only shows a confirmation message.
     */
    private final SuggestionsUpdater stripCallback = new SuggestionsUpdater() {
        @Override
        public boolean dismissMoreSuggestions() {
            return dismissMoreKeyboard();
        }

		@Override
		public void onSuggestionChosen(Object object) {
			if (null != inputMethod) 
			{
				inputMethod.showMessage(inputMethod.getString(StringIds.suggestion_chosen_message, (String)object));
				inputMethod.onMessageShown();
			}
		}
    };
    
    private final GestureDetector.OnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent me1, MotionEvent me2,
                        float distanceX, float distanceY) {
                    // GestureDetector gives distanceY as previous y minus current y, so a positive
                    // value means the finger rose since the last scroll event, while dy below 0
                    // means it is above the down point overall; both must hold.
                    final float dy = me2.getY() - me1.getY();
                    // An upward drag opens the more-suggestions panel.
                    return distanceY > 0 && dy < 0 && suggestionPicker.showMoreSuggestions();
                }
            };

    public SuggestionStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        suggestionViews.clear();
        separatorViews.clear();
        
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.suggestion_strip, this);
        
        footerText = (TextView) findViewById(ViewIds.suggestion_footer);
        container = (ViewGroup) findViewById(ViewIds.suggestions_container);
        
        // Builds exactly 18 word views and 18 separators. Separators are clickable and carry the
        // same tag, so tapping separator i picks word i in onClick.
        for (int i=0; i<18; i++){
        	TextView v = (TextView) inflater.inflate(LayoutIds.suggestion_word, null);
        	v.setTag(i);
        	v.setOnClickListener(this);
        	v.setOnLongClickListener(this);
            // Each word gets its own FillTextDrawable background, with the slide fill off until
            // onTouch switches it on.
            final FillTextDrawable back = new FillTextDrawable(getContext(), v,
                    GradientDrawable.Orientation.BOTTOM_TOP);
            ViewHelper.setBackground(v, back);
            back.setSlideEnabled(false);
        	v.setOnTouchListener(this);
        	suggestionViews.add(v);
        	
        	ImageView d = (ImageView) inflater.inflate(LayoutIds.suggestion_separator, null);
        	d.setTag(i);       	
        	d.setOnClickListener(this);
        	separatorViews.add(d);
        }
        
        suggestionsAdapter = new SuggestionStripLayoutHelper(context, attrs, defStyle, suggestionViews,
        		separatorViews);
        
        final MoreKeysPopup popup = new MoreKeysPopup(context);
        // Edit mode, the layout preview, builds no panel and no gesture detector, but the popup
        // object still exists, so dismissMoreKeyboard keeps working.
        if (!isInEditMode()) {
            moreSuggestionsContainer = inflater.inflate(LayoutIds.more_suggestions,
                    null);
            moreSuggestionsView =
            	(MoreSuggestionsView) moreSuggestionsContainer.findViewById(ViewIds.more_suggestions_view);
            
            popup.initWindow();
            popup.initStyle();
            popup.setContentView(moreSuggestionsContainer);
            popup.initLayout();
            // Whatever closes the popup, the IME is told.
            popup.setPopupListener(new PopupListener()
            {
				@Override
				public void onPopupClosed() {
	                if (null != inputMethod)
	            	{
	            		inputMethod.onMoreSuggestionsClosed();
	            	}					
				}
            });
            
            final Resources res = context.getResources();
            slideThreshold = res.getDimensionPixelOffset(DimenRes.more_suggestions_slide_threshold);
            gestureDetector = new GestureDetector(context, gestureListener);
        } else {
            moreSuggestionsContainer = null;
            moreSuggestionsView = null;
            slideThreshold = 0;
            gestureDetector = null;
        }

        popupController = popup;        
    }
    
    public SuggestionStripView(Context context, AttributeSet attrs) {
        this(context, attrs, AppStyles.suggestion_strip_view_style);
    }

    public final void setSuggestions(SuggestionResult suggestionResult) {
        // A null result is ignored and the current words stay.
        if (suggestionResult == null)
            return;

        // Clearing also dismisses the panel, so new words always close an open panel.
        clearSuggestions();

        currentSuggestions = suggestionResult;
        
        suggestionsAdapter.layout(currentSuggestions, container, getWidth(), footerText);

        if(footerText != null && footerText.getVisibility() == View.VISIBLE) {
	        if (footerText != null) {
	            boolean showPushToSide = upgradeVisible;
	            // With the upgrade flag set, the footer sits bottom-right with a margin of half
	            // the first word view's width plus its left compound padding minus its right:
	            // width 200 with paddings 10 and 6 gives 104. Otherwise it is centred with no
	            // margin.
	            if (showPushToSide) {
	                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) footerText.getLayoutParams();
	                fl.gravity = Gravity.RIGHT | Gravity.BOTTOM;
	                final TextView firstChild = (TextView) suggestionViews.get(0);
	                fl.rightMargin = firstChild.getWidth() / 2 + firstChild.getCompoundPaddingLeft() - firstChild.getCompoundPaddingRight();
	                footerText.setLayoutParams(fl);
	                footerText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
	            } else {
	            	FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) footerText.getLayoutParams();
	                fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	                fl.rightMargin = 0;
	                footerText.setLayoutParams(fl);
	                footerText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
	            }
	        }
        }
    }

	public final void clearSuggestions(){
        if (suggestionViews != null){
        	Iterator iter = suggestionViews.iterator();
        	while (iter.hasNext()){
        		// Disabled views fire no clicks, so a cleared slot cannot pick a stale word.
        		final TextView item = (TextView) iter.next();
        		item.setText(null);
        		item.setEnabled(false);
        	}
        }

        if(footerText != null)
        	footerText.setVisibility(View.GONE);

        dismissMoreKeyboard();
	}
	
    /**
     * Dismiss the more suggestions panel, if there is one.
     */
    public final boolean dismissMoreKeyboard() {
        // The result tells stripCallback whether a panel was actually closed.
        if (popupController.isShowing()) {
            popupController.dismiss();
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean onLongClick(View v) {
        // Only word views register this long-click listener.
        return showMoreSuggestions();
    }

    /**
     * Opens the panel with all the current words above the strip. The touch that opened it goes on
     * to the panel (dispatchTouchEvent) until it lifts or slides.
     */
    final boolean showMoreSuggestions() {
        // Refuses in edit mode, with no words, or for a punctuation list.
        if (moreSuggestionsView == null || currentSuggestions.size() == 0 || currentSuggestions.isPunctuation) {
            return false;
        }
        suggestionList = currentSuggestions;
        // The panel keyboard is sized from the strip. MoreSuggestionsView.setKeyboard reads the
        // panel's theme, so setKeyboardView must have run first.
        moreSuggestionsView.setKeyboard(new MoreSuggestionsKeyboard(getContext(), keyboardConfig, suggestionList,
                getWidth(), getHeight()));
        // The container is measured unconstrained before showing, because showMoreKeysPanel
        // centres it using this measured size.
        moreSuggestionsContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Centres the panel on the strip's middle with its content bottom at the strip's top,
        // pointY 0.
        moreSuggestionsView.showMoreKeysPanel(this, stripCallback, getWidth() / 2, 0, popupController,
                moreSuggestionsListener);
        // State 1 with the anchor at the last down point lets dispatchTouchEvent follow the touch
        // that opened the panel.
        touchState = 1;
        anchorX = downX;
        anchorY = downY;
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent me) {
        // Forwarding applies only while the popup is open and a touch is being followed.
        if (popupController.isShowing() && touchState != 0) {
            // Forward the touch to the more suggestions panel
            final MoreSuggestionsView parentView = moreSuggestionsView;
            
            final int action = me.getAction();
            final long eventTime = me.getEventTime();
            final int index = MotionEventCompat.getActionIndex(me);
            final int id = me.getPointerId(index);
            final int x = (int) me.getX(index);
            final int y = (int) me.getY(index);
            final PointerTracker tracker = PointerTracker.getInstance(id, moreSuggestionsView);
            final int translatedX = moreSuggestionsView.translateX(x);
            final int translatedY = moreSuggestionsView.translateY(y);
            if (touchState == 1) {
                // Until the finger moves slideThreshold pixels sideways or upward, events are
                // swallowed: with threshold 20 and anchor (300,50), (310,40) stays put, while
                // (305,28) is 22 up and starts sliding. Downward motion never counts. Lifting
                // first returns to idle and leaves the panel open, so later taps reach the panel's
                // own onTouchEvent.
                if (Math.abs(x - anchorX) >= slideThreshold ||
                        anchorY - y >= slideThreshold) {
                    touchState = 2;
                    // The event that crosses the threshold only calls showPopup; the events after
                    // it go to onTouchAction.
                    tracker.showPopup(translatedX, translatedY, moreSuggestionsView);                	
                } else {
                    if (action == MotionEvent.ACTION_UP ||
                            action == MotionEvent.ACTION_POINTER_UP)
                        touchState = 0;
                }
                return true;
            }
            // Passing the panel itself as the setup makes keys resolve through its nearest-key
            // finder, using panel-relative coordinates.
            tracker.onTouchAction(action, translatedX, translatedY, eventTime, moreSuggestionsView);
            return true;
        }

        // Records the point, then offers the event to the gesture detector first; when an upward
        // drag opens the panel, the children never see that event.
        downX = (int) me.getX();
        downY = (int) me.getY();
        return gestureDetector.onTouchEvent(me) ? true : super.dispatchTouchEvent(me);
    }

    @Override
    public final void onClick(View v) {
        final Object tag = v.getTag();
        if (tag instanceof Integer) {
            final int pos = (Integer) tag;
            // Positions past the current word count are ignored, since those views are blank.
            if (pos < currentSuggestions.size()) {
                final String text = currentSuggestions.getWord(pos);
                if (null != inputMethod)
                {
                	inputMethod.pickSuggestion(pos, text);
                }
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels pending picks, closes the panel, drops the IME and theme references, unhooks the
        // popup listener and removes all child views.
        suggestionPicker.cancel();

        dismissMoreKeyboard();

        inputMethod = null;

        keyboardConfig = null;

        if (popupController != null) {
            popupController.setPopupListener(null);
        }

        if (container != null) {
            container.removeAllViews();
        }

        removeAllViews();
    }
    
    public final void setInputMethod(LatinIME ime){
        inputMethod = ime;
    }

    public final void setKeyboardView(LatinKeyboardBaseView v) {
        Drawable padding = null;
        if (v != null) {
            this.keyboardConfig = v.getKeyboardTheme();
            // The vertical gap comes from the attached keyboard when there is one, otherwise from
            // the theme.
            verticalGap = v.getKeyboard() == null ? keyboardConfig.getVerticalGap() : v.getKeyboard().getVerticalGap();
            typeface = keyboardConfig.getCandidateTypeface();
            padding = keyboardConfig.getDividerBackground();
            if(keyboardConfig.getSuggestionBackgroundColor() != 0)
            	backgroundColor = keyboardConfig.getSuggestionBackgroundColor();
            if(keyboardConfig.getSuggestionFillColor() != 0){
            	fillColor = keyboardConfig.getSuggestionFillColor();
            	shadowColor = keyboardConfig.getSuggestionFillColor();
            }
            if(keyboardConfig.getCandidateNormalColor() != 0)
            	textColor = keyboardConfig.getCandidateNormalColor();
            dividerDrawable = keyboardConfig.getDividerBackground();
            // Gives the panel its theme, which showMoreSuggestions depends on.
            moreSuggestionsView.setKeyboardTheme(v.getKeyboardTheme());
        }
        else {
        	// Without a keyboard view, the colours reset to resource defaults.
        	padding = null;
        	
        	backgroundColor = getResources().getColor(ColorRes.suggestion_background);
        	fillColor = getResources().getColor(ColorRes.suggestion_fill);
        	shadowColor = getResources().getColor(ColorRes.suggestion_fill);
        	textColor = getResources().getColor(ColorRes.suggestion_text);
        }

        if(footerText != null) {
        	footerText.setTextColor(textColor);        	
        }

        if(padding == null)
        	padding = getResources().getDrawable(DrawableIds.suggestion_separator);
        
        // One drawable instance, bounded to its intrinsic size, becomes the background of every
        // separator.
        padding.setBounds(0, 0, padding.getIntrinsicWidth(), padding.getIntrinsicHeight());

        if (separatorViews != null && separatorViews.size() != 0) {
            final Iterator iter = separatorViews.iterator();
            while (iter.hasNext()){
            	final View item = (View) iter.next();
            	ViewHelper.setBackground(item, padding);
            }
        }

		if (dividerDrawable == null)
			dividerDrawable = getResources().getDrawable(DrawableIds.suggestion_divider);        
		
		if (null != container && null != suggestionsAdapter)
		{
			// Re-lays out the current words with the new styling; like any setSuggestions call,
			// this also closes the panel.
			setSuggestions(currentSuggestions);
		}
		invalidate();
		forceLayout();		
    }
    
    private Drawable dividerDrawable; 
    
    public final void setLocaleAndFlags(final Locale locale, final boolean spaceAfterEnabled,
			final boolean punctuationEnabled) {
    	this.locale = locale;
    	this.spaceAfterEnabled = spaceAfterEnabled;
    	this.punctuationEnabled = punctuationEnabled;
    	// Recases every word for the new locale and flags and rebuilds the result, keeping its
    	// other fields but passing false as the fourth flag; punctuation lists are left alone.
    	// Because setSuggestions stores the new result, the next call recases the already-cased
    	// words.
    	if (currentSuggestions != null && !currentSuggestions.isPunctuation)
    	{
    		SuggestionResult predictNow = currentSuggestions;
	    	if (null != predictNow && !predictNow.isPunctuation) {
	    		final ArrayList suggestions_u = predictNow.getWords();
	    		final ArrayList suggestions_to_return = new ArrayList(suggestions_u.size());
	    		for (int i = 0; i < suggestions_u.size(); ++i) {
	                final SuggestionWord word = (SuggestionWord) suggestions_u.get(i);
	                final String casedWord = SuggestionCapitalizer.applyCase(locale, spaceAfterEnabled, punctuationEnabled, word.word, true);
	                final SuggestionWord suggestionWord = new SuggestionWord(casedWord, word.score, word.kind, word.source);
	                suggestions_to_return.add(suggestionWord);
	            }
	    		predictNow = new SuggestionResult(
	    				suggestions_to_return,
	    				predictNow.typedWordValid,
	    				predictNow.willAutoCorrect,
	    				false,
	    				predictNow.isObsolete,
	    				predictNow.isPrediction,
	    				predictNow.isBatchMode,
	    				predictNow.sequenceNumber);
	    	}
	    	setSuggestions(predictNow);
    	}
	}

	public final void setHighlightIndex(int highlightIndex) {
		// Stored statically for all instances, then the current words are laid out again.
		SuggestionStripView.highlightIndex = highlightIndex;
		setSuggestions(currentSuggestions);
	}

	static int highlightIndex;
	
	public final void resetTextStyles() {
		// The cast requires the suggestion_word layout to inflate SuggestionViewTextView. The
		// upgrade flag is cleared too.
		for(Object obj : suggestionViews) {
			SuggestionViewTextView candidateView = (SuggestionViewTextView)obj;
			candidateView.resetStyle();
		}
		upgradeVisible = false;
	}
	
	static boolean upgradeVisible;
	
	public static void setUpgradeVisible(boolean upgradeVisible) {
		SuggestionStripView.upgradeVisible = upgradeVisible;
	}
	
	public final void setFallbackLocale(Locale fallbackLocale) {
		this.fallbackLocale = fallbackLocale;
	}

	public final float getSuggestionLineHeight() {
		SuggestionResult stored = this.currentSuggestions;
		// An empty strip is filled for a moment with a sample list so the first view has styled
		// text to measure. The stored result is restored on every path, which also closes the
		// panel, and -1 means there are no views.
		if (stored.size() == 0)
		{
			// Build a suggestion list so the height can be measured
			setSuggestions(ThemeInflater.buildSuggestionStrip());			
		}
		
        if (suggestionViews != null && suggestionViews.size() > 0) {
        	final TextView view = (TextView) suggestionViews.get(0);
            if (null != view) {
            	setSuggestions(stored);
                return view.getLineHeight();
            }
        }

        setSuggestions(stored);
        
		return -1f;
	}
    

	@Override
	public final boolean onTouch(View arg0, MotionEvent arg1) {
		// The cast relies on the FillTextDrawable set in the constructor. Returning false leaves
		// click and long-click handling to run as usual.
		final FillTextDrawable back = (FillTextDrawable)arg0.getBackground();
		
		if(arg1.getAction() == MotionEvent.ACTION_DOWN || arg1.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
			back.setBounds(0, 0, arg0.getWidth(), arg0.getHeight());
			back.setSlideEnabled(true);
			arg0.invalidateDrawable(back);
		}
		else if (arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_POINTER_UP){
			back.setSlideEnabled(false);
			back.finishAnimation();
			arg0.invalidateDrawable(back);
		}
		return false;
	}

}
