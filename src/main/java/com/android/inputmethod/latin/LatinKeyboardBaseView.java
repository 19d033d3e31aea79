/*
 * Draws a keyboard layout into an off-screen bitmap, copies it to the screen, and routes touches
 * to per-pointer trackers that press keys, show previews and open a popup keyboard. The popup
 * keyboard is a second instance of this class, inflated from the theme layout and held in
 * miniKeyboardView. Listeners, buffer recycling, refreshes and key heights are passed down that
 * chain. Partial redraws work through shared state: invalidateKey adds keys to dirtyKeys,
 * invalidateAll sets redrawAll, and onDraw hands both to drawKeys, which clears them. The expected
 * order is construction (which runs setUp), then initialize, then setKeyboard, which calls
 * rebuildKeys. Attaching to a window creates the trail drawable and the key repeat handler, and
 * much of the touch and drawing code relies on them.
 */
package com.android.inputmethod.latin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.Keyboard;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.ApiLevel;
import com.solrefen.android.AppStyles;
import com.solrefen.android.BoolRes;
import com.solrefen.android.DimenRes;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ThemeAttrs;
import com.solrefen.android.ViewIds;
import com.solrefen.android.animation.FillTextDrawable;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.inputmethod.keyboard.touch.DrawingOverlay;
import com.solrefen.android.inputmethod.keyboard.touch.SlopTouchFilter;
import com.solrefen.android.inputmethod.keyboard.touch.TouchEventListener;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.inputmethod.suggestions.SuggestionsUpdater;
import com.solrefen.android.keyboardtheme.KeyboardActionListener;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.CapsModeOption;
import com.solrefen.android.settings.preferences.VisibilityMode;
import com.solrefen.android.ui2.ViewHelper;
import com.solrefen.keyboard.keys.KeyIcons;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.KeyboardPopup;
import com.solrefen.tablet.TabletKeyboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Each instance is either a main keyboard or a popup keyboard, as theme.isMiniKeyboard() reports.
 * Only a main keyboard builds painters, the overlay and a child popup view in initViews. It also
 * fills the popup view through showPopup and forwards the popup pointer's moves to it.
 */
public class LatinKeyboardBaseView
extends FrameLayout
implements TouchEventListener, SuggestionsUpdater, TrailHost, Confirmable, PointerTrackerListener, PointerTrackerSetup {

    /**
     * Supplies drawables, sizes, colours and feature flags to almost every method. setUp replaces
     * it, and setTheme calls setUp.
     */
    protected KeyboardTheme2 theme;
    private View miniKeyboardContainer;
    /**
     * Null on popup-keyboard themes, which ends the recursive walks in setListener, recycleAll,
     * refreshAll and setKeyHeightPx.
     */
    protected LatinKeyboardBaseView miniKeyboardView;
    /**
     * On the popup view, showPopup sets this to the parent keyboard. dismissMoreSuggestions and
     * onPointerMove call back through it, and release clears it.
     */
    private Confirmable confirmableTarget;
    private GestureDetector primaryGestureDetector;
    /**
     * The fling detector from initGestureDetector. initViews sets it to null on the popup view, so
     * swipes are never detected inside a popup.
     */
    protected GestureDetector gestureDetector;
    private KeyboardActionListener listener;
    /**
     * Maps view coordinates to keys. rebuildKeys binds it to the current layout with padding
     * offsets, and showPopup gives the popup view a NearestKeyFinder.
     */
    protected KeyDetector keyFinder;
    private TouchTrailDrawable trailDrawable;
    /**
     * previewShowing is true while the trail drawable marks a key. It gates trail drawing in
     * onDraw, the shift-trail query and the key fade in onKeyRelease. tabletMode is set only by
     * enableTabletMode.
     */
    private boolean previewShowing, tabletMode;
    /**
     * While true, drawKeys blurs and greys the keys and onDraw copies the buffer through
     * grayscalePaint. showPopup sets it, and dismissing the popup clears it.
     */
    protected boolean blurred;
    /**
     * Backgrounds chosen in drawKeyBackground: the first for switcher keys, the second for the
     * space key, the third for all other non-action keys.
     */
    protected Drawable stickyKeyDrawable, activeKeyDrawable, normalKeyDrawable;
    /**
     * Set once in setUp. When false, onTouchEvent2 emulates a second finger on tracker 0, and
     * setHintsVisible does nothing.
     */
    private boolean multiTouch;
    private boolean popupEnabled = true;
    /**
     * The id of the pointer that opened the popup keyboard, or -1 when no popup owns a pointer.
     */
    private int popupPointerId = -1;
    /**
     * The pointer count of the previous touch event. onTouchEvent2 compares it with the current
     * count to find the 1-to-2 and 2-to-1 transitions.
     */
    private int pointerCountPrev = 1;
    /**
     * Draws into backBuffer. onDraw binds it to each newly created bitmap.
     */
    private final Canvas bufferCanvas = new Canvas();
    /**
     * Scratch objects reused by drawKeys to build the clip of dirty keys, so no allocation happens
     * per frame.
     */
    private final Region clipRegion = new Region();
    private final Rect dirtyRect = new Rect();
    /**
     * Caches for drawKeyLabel, keyed by label length or by label length plus key hash. rebuildKeys
     * clears both because key sizes may change.
     */
    private final SparseIntArray heightCache = new SparseIntArray();
    private final SparseIntArray textSizeCache = new SparseIntArray();
    private Locale locale = ApiLevel.DEFAULT_LOCALE;
    /**
     * A colour filter with saturation 0 turns the back buffer grey when onDraw copies it while
     * blurred.
     */
    private final Paint grayscalePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    protected KeyboardLayout keyboard;
    private Rect backgroundPadding;
    private KeyPreviewRenderer previewRenderer;
    private AItypeKey currentKey;
    private AItypeKey touchKey;
    protected SlopTouchFilter touchFilter;
    /**
     * Window origins computed lazily on the first preview or popup and then reused. rebuildKeys
     * clears the popup origin, and resetOverlay clears both.
     */
    private int[] keyboardWindowOrigin, popupWindowOrigin;
    /**
     * The screen y of this view, cached together with keyboardWindowOrigin. showKey uses it to
     * test whether a preview would go above the screen.
     */
    private int screenTopY;
    private int popupExtraOffsetX;
    private SuggestionPainter suggestionPainter;
    private GesturePathDrawer gesturePathDrawer;
    private final int[] overlayOrigin = new int[2];
    /**
     * The minimum fling speed in pixels per second, set in setUp as 500 times the display density.
     */
    int flingThreshold;
    /**
     * The translation from this view's coordinates into the popup keyboard's content coordinates.
     * toLocalX and toLocalY apply it, and dismissMiniKeyboard resets it to 0.
     */
    private int popupOffsetX, popupOffsetY;
    private static final int KEY_DELAY = 100, REFRESH_DELAY = 200; // ms
    /**
     * Read from a boolean resource in setUp. When false, flings never call the swipe callbacks.
     */
    boolean swipeNavigation;

    /**
     * Recently released keys that are still fading. onKeyRelease treats a size of 7 as full, and
     * drawKeyBackground removes each key once its alpha reaches 10.
     */
    private BoundedQueue recentKeys = new BoundedQueue();
    /**
     * Delete keys (code -5) and switchers with an alternate character. rebuildKeys fills this
     * list, and setHintsVisible and drawKey use it to show the alternate character.
     */
    private ArrayList<AItypeKey> hintKeys = new ArrayList<>();
    private DrawingOverlay overlay;
    private KeyLabelPainter labelPainter;
    private KeyLabelPainter2 keyRenderer;
    private ColorFadeHandler colorFadeHandler;
    private TextView previewText;
    private Drawable previewBackground;
    private int previewTextSize;
    private KeyboardPopup previewPopup;
    private KeyboardPopup miniKeyboardPopup;
    /**
     * Offsets passed to the hint painter for every key it draws. They are set only through
     * setOffsetX and setOffsetY.
     */
    protected int offsetX, offsetY;
    /**
     * The single pointer followed by onPointerDown, onPointerMove and onPointerUp. Events from
     * other pointers are ignored there.
     */
    private int activePointerId;
    public BlurMaskFilter blurFilter;
    /**
     * updatingKeys is true during rebuildKeys and clearRecentKeys and suppresses fading. redrawAll
     * makes the next drawKeys repaint every key and makes invalidateKey ignore single keys.
     */
    private boolean updatingKeys, hintsVisible, redrawAll;
    private Paint paint;
    private FillTextDrawable textDrawable;
    private int windowOffsetX, windowOffsetY;
    /**
     * Created in onAttachedToWindow. Until then the repeat, hint and long-press calls that check
     * for null do nothing.
     */
    private KeyRepeatHandler keyRepeatHandler;
    private DisplayMetrics displayMetrics;
    /**
     * Keys waiting for a partial redraw. drawKeys clips to their union and clears the set.
     */
    private final HashSet<AItypeKey> dirtyKeys = new HashSet<>();
    /**
     * Fed by dispatchTouch. The fling listener requires its velocity to agree with the detector's
     * velocity.
     */
    final SwipeVelocityTracker swipeTracker = new SwipeVelocityTracker();
    private Rect textBoundsRect = new Rect();
    /**
     * A shared two-element buffer for the last x and y of a pointer tracker.
     */
    private final int[] coordsScratch = new int[2];
    /**
     * The off-screen bitmap that holds all drawn keys. It is recreated at view size in onDraw and
     * recycled on size changes and in recycleAll.
     */
    protected Bitmap backBuffer;
    private Bitmap cachedBitmap;
    /**
     * Delays in milliseconds for the colour-fade refresh and for the delayed key-up sent through
     * colorFadeHandler.
     */
    private long keyUpDelay = KEY_DELAY, refreshDelay = REFRESH_DELAY;
    private SoundPlayer soundPlayer;

    /**
     * Runs no setUp, so the theme, key finder and paints stay unset until setTheme is called.
     */
    public LatinKeyboardBaseView(Context context) {
        super(context);
    }

    public LatinKeyboardBaseView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, ThemeAttrs.keyboardViewStyle, null);
    }

    public LatinKeyboardBaseView(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, null);
    }

    /**
     * Builds a theme from the XML attributes and the optional theme source context, then runs
     * setUp with it.
     */
    public LatinKeyboardBaseView(Context context, AttributeSet attributeSet, int defStyle, Context themeSourceContext) {
        super(context, attributeSet, defStyle);
        this.setUp(context, new KeyboardTheme2(context, themeSourceContext, attributeSet));
    }

    /**
     * After setUp, applies the theme background and passes the theme's label and hint paddings and
     * the view padding to the key renderer.
     */
    public LatinKeyboardBaseView(Context context, KeyboardTheme2 keyboardTheme, Context themeSourceContext) {
        super(context);
        this.setUp(context, keyboardTheme);
        ViewHelper.setBackground(this, this.getBackground());
        this.keyRenderer.setInsets(keyboardTheme.getLabelPadding(), keyboardTheme.getHintPadding(), super.getPaddingLeft(), super.getPaddingTop());
    }

    public LatinKeyboardBaseView(Context context, AttributeSet attributeSet, KeyboardTheme2 keyboardTheme, Context themeSourceContext) {
        super(context, attributeSet, 0);
        this.setUp(context, keyboardTheme);
        ViewHelper.setBackground(this, this.getBackground());
        // A theme may name a sound player class. It is loaded by reflection and created with its
        // no-argument constructor, and any exception leaves soundPlayer null.
        if (!TextUtils.isEmpty(keyboardTheme.getPluginClassName())) {
            try {
                Class<?> loaded = Class.forName(keyboardTheme.getPluginClassName());
                if (loaded != null) {
                    this.soundPlayer = (SoundPlayer)loaded.newInstance();
                }
            }
            catch (Exception ex) {}
        }
        this.keyRenderer.setInsets(keyboardTheme.getLabelPadding(), keyboardTheme.getHintPadding(), super.getPaddingLeft(), super.getPaddingTop());
    }

    /**
     * Sends keyboard event 2 to the listener, if one is set.
     */
    public final void notifyKeyHandledTwo() {
        if (this.listener != null) {
            this.listener.onKeyboardEvent(2);
        }
    }

    /**
     * Holds the setup shared by all constructors with a theme, and by setTheme. It builds the key
     * finder from the theme's touch corrections, the touch filter, the grey filter and the
     * centred, anti-aliased text paint.
     */
    @TargetApi(value=8)
    private void setUp(Context context, KeyboardTheme2 keyboardTheme) {
        Resources resources = this.getResources();
        this.theme = keyboardTheme;
        this.stickyKeyDrawable = KeyIcons.getSwitcherKeyBackground(this.theme);
        this.activeKeyDrawable = KeyIcons.getSpaceKeyBackground(this.theme);
        this.normalKeyDrawable = KeyIcons.getSymbolIcon(this.theme);
        float touchCorrectionX = keyboardTheme.getTouchCorrectionX();
        float touchCorrectionY = keyboardTheme.getTouchCorrectionY();
        this.keyFinder = new KeyDetector(touchCorrectionX, touchCorrectionY);
        this.touchFilter = new SlopTouchFilter(this);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        this.grayscalePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setAlpha(255);
        this.keyRenderer = new KeyLabelPainter2(context);
        this.backgroundPadding = new Rect(0, 0, 0, 0);
        // The fling threshold scales with density, so a density of 2.0 gives 1000 px/s.
        this.flingThreshold = (int)(500.0f * resources.getDisplayMetrics().density);
        this.swipeNavigation = resources.getBoolean(BoolRes.swipeNavigationEnabled);
        // Touch counts as distinct multi-touch only from Froyo on, and only when the device
        // reports the feature. Otherwise onTouchEvent2 emulates a second finger on one
        // tracker.
        this.multiTouch = !ApiLevel.isFroyoOrLater() || !context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.distinct") ? false : true;
        // Display metrics used later by showPopup to detect a popup running past the screen's
        // right edge.
        this.displayMetrics = GraphicKeyboardUtils.getDisplayMetrics2(context);
        PointerTracker.setupFromContext(context);
        PointerTracker.setFeedbackSource(keyboardTheme);
        // The normal key background's padding becomes backgroundPadding. drawKeyLabel offsets
        // every label centre by it.
        this.normalKeyDrawable.getPadding(this.backgroundPadding);
    }

    /**
     * Popup-keyboard themes get only the colour fade handler. Main keyboards also get the label
     * painter, and an overlay with three listeners: suggestion painter, key preview renderer and
     * gesture path drawer.
     */
    public void initViews() {
        this.colorFadeHandler = new ColorFadeHandler(this);
        if (!this.theme.isMiniKeyboard()) {
            this.labelPainter = new KeyLabelPainter(this.getContext(), this.theme);
            this.overlay = new DrawingOverlay(this.getContext());
            this.suggestionPainter = new SuggestionPainter(this.overlay, this.theme);
            this.overlay.addListener(this.suggestionPainter);
            this.previewRenderer = new KeyPreviewRenderer(this.overlay, this.theme);
            this.overlay.addListener(this.previewRenderer);
            this.gesturePathDrawer = new GesturePathDrawer(this.overlay, this.theme);
            this.overlay.addListener(this.gesturePathDrawer);
            this.previewRenderer.setPreviewEnabled(AppPreferences.isPreviewOverlayEnabled());
            this.suggestionPainter.setPreviewEnabled(AppPreferences.isSuggestionOverlayEnabled());
            int layoutResId = this.theme.getLayoutResId();
            Resources resources = this.theme.getThemeContext().getResources();
            // The popup keyboard container is inflated from the theme's own resources. The popup
            // view is looked up by id, or else taken as the container's first child.
            XmlResourceParser xmlResourceParser = resources.getLayout(layoutResId);
            this.miniKeyboardContainer = LayoutInflater.from(this.getContext()).inflate(xmlResourceParser, null);
            this.miniKeyboardView = (LatinKeyboardBaseView)this.miniKeyboardContainer.findViewById(ViewIds.miniKeyboardView);
            if (this.miniKeyboardView == null) {
                this.miniKeyboardView = (LatinKeyboardView)((ViewGroup)this.miniKeyboardContainer).getChildAt(0);
            }
            this.miniKeyboardView.gestureDetector = null;
            // The popup view's repeat handler is built with this parent view, not with the popup
            // view.
            this.miniKeyboardView.keyRepeatHandler = new KeyRepeatHandler(this, this.theme);
        }
    }

    /** Builds what a shown keyboard needs: painters, overlay, popup keyboard, popups and fling detection. */
    public final void initialize() {
        // initViews comes first because it creates colorFadeHandler and the painters that the
        // popup and gesture code later use.
        this.initViews();
        this.setupPopups();
        this.initGestureDetector();
    }

    // The names the keyboard switcher, the preference handler and the theme inflater call.
    public final KeyboardLayout getLatinKeyboard() {
        return this.keyboard;
    }

    public final KeyboardLayout getCurrentLayout() {
        return this.keyboard;
    }

    public final void setLatinKeyboard(KeyboardLayout keyboardLayout) {
        this.setKeyboard(keyboardLayout);
    }

    /**
     * Rebuilds the keys, and withIcons also gives icons to keys with an empty label. rebuildKeys
     * describes the full work.
     */
    public final void refresh(boolean withIcons) {
        this.rebuildKeys(withIcons);
    }

    public final void redrawKeyboard() {
        this.invalidateAll();
    }

    public final void dismissPopups() {
        this.dismissPreview();
        this.dismissMiniPopup();
    }

    /** Suppressed keys are drawn greyed out and blurred. */
    public final void setKeysSuppressed(boolean suppressed) {
        this.setBlurred(suppressed);
    }

    public final boolean areKeysSuppressed() {
        return this.blurred;
    }

    /** Ready once it shows a keyboard in a window. */
    public final boolean isReady() {
        return this.keyboard != null && this.getWindowToken() != null;
    }

    public final boolean hasActiveTouch() {
        return PointerTracker.hasActivePointers();
    }

    public final void releaseResources() {
        this.recycleAll();
    }

    public final void destroy() {
        this.release();
    }

    public final void setComposingText(boolean changed, CharSequence text, boolean fade) {
        this.updateLabel(changed, text, fade);
    }

    public final void setKeyCapsMode(CapsModeOption capsModeOption) {
        this.setCapsMode(capsModeOption);
    }

    public final void setKeyHintVisibility(VisibilityMode visibilityMode) {
        this.setVisibilityMode(visibilityMode);
    }

    public final void setCustomLongClickDuration(int timeout) {
        this.setRepeatRate(timeout);
    }

    public final void reloadBackground() {
        this.theme.reloadBackground();
        ViewHelper.setBackground(this, this.getBackground());
    }

    public final Drawable getKeyboardBackground() {
        return this.getBackground();
    }

    public final void setupPopups() {
        this.setupPreviewPopup();
        this.setupMiniPopup();
    }

    /**
     * Also called by showPopup when the popup window has not been created yet.
     */
    private void setupMiniPopup() {
        this.miniKeyboardPopup = new KeyboardPopup(this.getContext());
        this.miniKeyboardPopup.disableClipping();
        this.miniKeyboardPopup.setAnimationStyle(AppStyles.miniKeyboardAnimation);
    }

    /**
     * Wraps the theme's preview TextView in a popup that takes no touches and no focus. The
     * FillTextDrawable built here draws large previews in place of the TextView's own text.
     */
    private void setupPreviewPopup() {
        this.previewPopup = new KeyboardPopup(this.getContext());
        this.previewText = this.theme.getPreviewTextView();
        this.previewBackground = this.previewText.getBackground();
        // The preview text size is the larger of the resource dimension and the TextView's own
        // size, so a dimension of 40 px with a TextView size of 32 px gives 40.
        this.previewTextSize = Math.max((int)this.getResources().getDimension(DimenRes.previewTextSize), (int)this.previewText.getTextSize());
        this.textDrawable = new FillTextDrawable(this.previewText, GradientDrawable.Orientation.BOTTOM_TOP, this.theme);
        this.previewPopup.setContentView(this.previewText);
        this.previewPopup.setIgnoreTouches();
        this.previewPopup.disableClipping();
        this.previewPopup.setFocusable(false);
        this.previewPopup.setAnimationStyle(AppStyles.previewAnimation);
    }

    @TargetApi(value=8)
    protected final void initGestureDetector() {
        GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener(){

            @Override
            public final boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                // Speeds are absolute values, used to test which axis dominates, while the signed
                // velocities pick the direction.
                float speedX = Math.abs(velocityX);
                float speedY = Math.abs(velocityY);
                if (moveEvent == null || downEvent == null) {
                    return false;
                }
                float travelX = moveEvent.getX() - downEvent.getX();
                float travelY = moveEvent.getY() - downEvent.getY();
                // A horizontal swipe must travel a quarter of the view width and a vertical one
                // half its height. With a width of 1080 and a height of 600, that is 270 px and
                // 300 px.
                int minTravelX = LatinKeyboardBaseView.this.getWidth() / 4;
                int minTravelY = LatinKeyboardBaseView.this.getHeight() / 2;
                // The own velocity tracker must agree with the detector's velocity. With velocityX
                // of 1200 px/s, the tracker's x velocity must be at least 300.
                LatinKeyboardBaseView.this.swipeTracker.computeVelocity();
                float trackerVelocityX = LatinKeyboardBaseView.this.swipeTracker.getVelocityX();
                float trackerVelocityY = LatinKeyboardBaseView.this.swipeTracker.getVelocityY();
                // Right swipe: faster than the threshold, more horizontal than vertical, and
                // longer than the minimum travel. If swipe navigation is off or the tracker
                // disagrees, the else-if chain ends and false is returned.
                if (velocityX > (float)LatinKeyboardBaseView.this.flingThreshold && speedY < speedX && travelX > (float)minTravelX) {
                    if (LatinKeyboardBaseView.this.swipeNavigation && trackerVelocityX >= velocityX / 4.0f) {
                        LatinKeyboardBaseView.this.onSwipeRight();
                        resetAfterSwipe();
                        return true;
                    }
                } else if (velocityX < (float)(- LatinKeyboardBaseView.this.flingThreshold) && speedY < speedX && travelX < (float)(- minTravelX)) {
                    if (LatinKeyboardBaseView.this.swipeNavigation && trackerVelocityX <= velocityX / 4.0f) {
                        LatinKeyboardBaseView.this.onSwipeLeft();
                        resetAfterSwipe();
                        return true;
                    }
                } else if (velocityY < (float)(- LatinKeyboardBaseView.this.flingThreshold) && speedX < speedY && travelY < (float)(- minTravelY)) {
                    if (LatinKeyboardBaseView.this.swipeNavigation && trackerVelocityY <= velocityY / 4.0f) {
                        LatinKeyboardBaseView.this.onSwipeUp();
                        resetAfterSwipe();
                        return true;
                    }
                } else if (velocityY > (float)LatinKeyboardBaseView.this.flingThreshold && speedX < speedY / 2.0f && travelY > (float)minTravelY) {
                    if (LatinKeyboardBaseView.this.swipeNavigation && trackerVelocityY >= velocityY / 4.0f) {
                        LatinKeyboardBaseView.this.onSwipeDown();
                        resetAfterSwipe();
                        return true;
                    }
                }
                // Returning false lets dispatchTouch pass the event on to the touch filter, so an
                // unrecognised fling still reaches the keys.
                return false;
            }

            // After a swipe, fading keys are restored, a key-up is scheduled with no tracker, and
            // the keys are rebuilt without icons.
            private void resetAfterSwipe() {
                LatinKeyboardBaseView.this.clearRecentKeys();
                LatinKeyboardBaseView.this.onPointerPaused(null);
                LatinKeyboardBaseView.this.rebuildKeys(false);
            }
        };
        // The four-argument GestureDetector constructor is used only from API 8 on. Older
        // platforms use the three-argument form.
        if (ApiLevel.isFroyoOrLater()) {
            this.gestureDetector = new GestureDetector(this.getContext(), flingListener, null, true);
        } else {
            this.gestureDetector = new GestureDetector(this.getContext(), flingListener, null);
        }
        this.gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * The painters exist only on main keyboards after initViews, so this must not be called on a
     * popup view.
     */
    public final void setPreviewFlags(boolean keyPreviewEnabled, boolean suggestionPreviewEnabled) {
        this.suggestionPainter.setPreviewEnabled(suggestionPreviewEnabled);
        this.previewRenderer.setPreviewEnabled(keyPreviewEnabled);
    }

    /**
     * The overlay is attached before the suggestion is set. Before Honeycomb the view is
     * invalidated as well, because there onDraw paints the overlay itself during gestures.
     */
    public final void setSuggestions(SuggestionResult suggestionResult) {
        this.attachOverlay();
        if (this.suggestionPainter != null) {
            this.suggestionPainter.setSuggestion(suggestionResult);
        }
        if (!ApiLevel.isHoneycombOrLater()) {
            this.invalidate();
        }
    }

    /**
     * Pending single keys are dropped, since a full redraw covers them.
     */
    public final void invalidateAll() {
        this.dirtyKeys.clear();
        this.redrawAll = true;
        this.invalidate();
    }

    /**
     * Ignored while a full redraw is pending. Otherwise the key is queued and only its padded
     * rectangle is invalidated. For example, key x=10, y=20, width 50.5 and height 60 with padding
     * 4 invalidates (14, 24, 64, 84).
     */
    @Override
    public final void invalidateKey(AItypeKey key) {
        if (!this.redrawAll && key != null) {
            this.dirtyKeys.add(key);
            int left = key.x + this.getPaddingLeft();
            int top = key.y + this.getPaddingTop();
            this.invalidate(left, top, (int)((float)left + key.keyWidth), (int)((float)top + key.keyHeight));
        }
    }

    public final boolean isShiftTrailVisible() {
        return this.previewShowing && this.keyboard != null && this.keyboard.isAlphabeticLayout();
    }

    /**
     * While key fade is on, each queued key is invalidated so the next draw advances its fade. If
     * a full redraw is pending, keys are being updated or the queue is empty, the hint timers are
     * cancelled instead.
     */
    public void updateRecentKeys() {
        if (this.theme.isKeyFadeEnabled()) {
            if (this.keyRepeatHandler != null && (this.redrawAll || this.updatingKeys || this.recentKeys.size() == 0)) {
                this.keyRepeatHandler.cancelHintTimers();
            } else {
                Iterator iterator = this.recentKeys.iterator();
                while (iterator.hasNext()) {
                    this.invalidateKey((AItypeKey)iterator.next());
                }
            }
        }
    }

    /**
     * Restores full alpha on every fading key and empties the queue. The updatingKeys flag keeps a
     * nested call from walking the queue at the same time.
     */
    final void clearRecentKeys() {
        if (this.keyRepeatHandler != null) {
            this.keyRepeatHandler.cancelHintTimers();
        }
        if (!this.updatingKeys) {
            this.updatingKeys = true;
            Iterator iterator = this.recentKeys.iterator();
            while (iterator.hasNext()) {
                ((AItypeKey)iterator.next()).alpha = 255;
            }
            this.recentKeys.clear();
            this.updatingKeys = false;
        }
    }

    /**
     * Needs the suggestion painter and preview renderer, which exist only on main keyboards after
     * initViews.
     */
    @Override
    public final void onPointerUpdate(PointerTracker pointerTracker) {
        this.attachOverlay();
        this.suggestionPainter.updateFromKeyboard(pointerTracker);
        this.previewRenderer.showPreview(pointerTracker);
    }

    /**
     * Opens the popup keyboard for the tracker's current key and returns whether it was shown. It
     * gives up if popups are disabled, if this is a popup view, if the theme has no popup layout,
     * or if the key is missing, special or has no popup content.
     */
    protected boolean showPopup(PointerTracker pointerTracker) {
        if (pointerTracker == null) {
            return false;
        }
        AItypeKey key = pointerTracker.getCurrentKey();
        if (!this.popupEnabled) return false;
        if (this.theme.isMiniKeyboard() || this.theme.getLayoutResId() == 0) return false;
        if (key == null) return false;
        if (key.popupResId == 0) return false;
        if (key.isSpecialKey()) return false;
        if (TextUtils.isEmpty(key.popupCharacters) && key.popupResId == AItypeConstants.popupEmpty) return false;
        // From here the popup owns this pointer. Its moves are remapped in onTouchEvent2 until
        // dismissMiniKeyboard sets the id back to -1.
        this.popupPointerId = pointerTracker.pointerId;
        // The theme prepares the container for this key and view width before the popup layout is
        // built and measured.
        this.theme.preparePopupContainer(this.miniKeyboardContainer, key, this.getWidth());
        float keyHeight = key.keyHeight;
        Context context = this.getContext();
        Locale locale = this.keyboard.getLocale();
        int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        float keyboardKeyWidth = this.keyboard.getKeyWidth();
        int popupResId = key.popupResId;
        TabletKeyboard tabletKeyboard;
        // Keys with popup characters get a popup built from those characters. All others get one
        // built from the popup resource.
        if (key.popupCharacters != null) {
            tabletKeyboard = new TabletKeyboard(context, popupResId, key.popupCharacters, horizontalPadding, key.keyHeight, key.keyWidth, locale, this.theme);
        } else {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale systemLocale = configuration.locale;
            boolean localeChanged = false;
            // Build the popup with the keyboard's own locale when it differs from the system one
            if (AItypeKey.isFunctionKeyCode(popupResId) && locale != null && systemLocale != null && LocaleMatcher.matchLocaleScore(locale.toString(), systemLocale.toString()) == 0) {
                // The shared resource configuration is switched to the keyboard's locale only
                // while the popup is built, then restored.
                localeChanged = true;
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            boolean widePopup = popupResId == AItypeConstants.widePopup || popupResId == AItypeConstants.widePopupStart || popupResId == AItypeConstants.widePopupEnd;
            // Wide popups pass -1 as key width. Other popups use the smaller of the pressed key's
            // width and 1.5 times the layout key width, so a 120 px key on a layout with 60 px
            // keys gives 90.
            double popupKeyWidth = widePopup ? -1.0 : Math.min(key.keyWidth, keyboardKeyWidth * 1.5);
            tabletKeyboard = new TabletKeyboard(context, popupResId, keyHeight, (float)popupKeyWidth, locale, this.theme);
            if (localeChanged) {
                configuration.locale = systemLocale;
                resources.updateConfiguration(configuration, null);
            }
        }
        // Popup labels are sized at half the popup key height, and the popup finds the nearest key
        // within 1.5 key heights.
        this.miniKeyboardView.theme.setPopupKeyTextSize(tabletKeyboard.getKeyHeight() * 0.5f);
        this.miniKeyboardView.keyFinder = new NearestKeyFinder(tabletKeyboard.getKeyHeight() * 1.5f);
        this.miniKeyboardView.setKeyboard(tabletKeyboard);
        this.miniKeyboardView.confirmableTarget = this;
        // Width is AT_MOST the popup's minimum width plus the paddings of both
        // the view and its container. Height is UNSPECIFIED.
        this.miniKeyboardContainer.measure(View.MeasureSpec.makeMeasureSpec(tabletKeyboard.getMinWidth() + this.miniKeyboardView.getPaddingLeft() + this.miniKeyboardView.getPaddingRight() + this.miniKeyboardContainer.getPaddingLeft() + this.miniKeyboardContainer.getPaddingRight(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View view = this.miniKeyboardContainer;
        // The window origin is computed once and reused until rebuildKeys or resetOverlay clears
        // it.
        if (this.popupWindowOrigin == null) {
            this.popupWindowOrigin = new int[2];
            this.getLocationInWindow(this.popupWindowOrigin);
        }
        List<Keyboard.Key> popupKeys = this.miniKeyboardView.keyboard.getKeys();
        if (popupKeys != null && popupKeys.size() != 0) {
            float firstKeyWidth = ((AItypeKey)popupKeys.get(0)).keyWidth;
            // keyLeft is the pressed key's left edge in window coordinates, padding included.
            int keyLeft = key.x + this.popupWindowOrigin[0] + this.getPaddingLeft();
            int[] screenOrigin = new int[2];
            this.getLocationOnScreen(screenOrigin);
            int popupWidth = view.getMeasuredWidth();
            boolean alignRight;
            // alignRight is true when the popup would run past the right edge of the screen, or
            // past this view's width when screen coordinates are not used. The popup is then
            // right-aligned to the key.
            if (GraphicKeyboardUtils.isTablet()) {
                // On tablets the test uses screen coordinates: the view's screen x plus the key's
                // left edge plus the full popup width is compared with the display width.
                alignRight = screenOrigin[0] + (keyLeft + popupWidth) > this.displayMetrics.widthPixels;
            } else {
                // On phones the popup's content width, without container padding, must fit both on
                // the screen and within this view's measured width.
                int contentWidth = popupWidth - (view.getPaddingLeft() + view.getPaddingRight());
                boolean pastScreen = keyLeft + contentWidth > this.displayMetrics.widthPixels;
                boolean pastView = keyLeft > this.getMeasuredWidth() - contentWidth;
                alignRight = pastScreen || pastView;
            }
            boolean inLeftPart = KeyPredicates.isInLeftPart(key, this.getWidth());
            int popupX;
            // Side-aligned themes left-align popups for keys on the left half and always
            // right-align the others. They set alignRight so the pointer lands on the right end.
            if (this.theme.isPopupSideAligned()) {
                if (inLeftPart) {
                    popupX = keyLeft - view.getPaddingLeft();
                } else {
                    alignRight = true;
                    popupX = (int)((float)keyLeft + key.keyWidth) - popupWidth + view.getPaddingRight();
                }
            } else if (!alignRight) {
                // Left-aligned popups are placed so the first popup key's right edge meets the
                // pressed key's right edge. With keyLeft 300, key width 100, first popup key width
                // 80 and padding 10, popupX is 310, and the first key covers 320 to 400.
                popupX = (int)((float)keyLeft + (key.keyWidth - firstKeyWidth)) - view.getPaddingLeft();
            } else {
                // Right-aligned popups end, minus the container's right padding, at the pressed
                // key's right edge.
                popupX = (int)((float)keyLeft + key.keyWidth) - popupWidth + view.getPaddingRight();
            }
            // Outside tablet mode, on a layout that is not switchable, a key with the
            // wide-popup-end resource is moved so the popup ends one key width to the right of
            // popupX.
            int finalPopupX = !this.tabletMode && !this.keyboard.isSwitchable() && key.popupResId == AItypeConstants.widePopupEnd ? (int)((float)popupX + key.keyWidth) - popupWidth + view.getPaddingRight() : popupX;
            boolean hasPopupCharacters = !TextUtils.isEmpty(key.popupCharacters);
            if (alignRight && hasPopupCharacters && this.miniKeyboardView != null && this.miniKeyboardView.keyboard != null && this.miniKeyboardView.keyboard.getKeys() != null && this.miniKeyboardView.keyboard.getKeys().size() > 1) {
                Keyboard.Key firstKey = this.miniKeyboardView.keyboard.getKeys().get(0);
                boolean hasLabelAndHint = firstKey != null && firstKey.label != null && firstKey.label.length() > 0 && !TextUtils.isEmpty(key.keyHint);
                // Mirror the popup so its first key stays next to the pressed key
                if (hasLabelAndHint && firstKey.label.charAt(0) == key.keyHint.charAt(0)) {
                    // The keys are reversed and laid out again from x=0, each placed after the
                    // previous key's width plus gap. rebuildKeys then rebinds the popup's key
                    // finder to the new positions.
                    Collections.reverse(this.miniKeyboardView.keyboard.getKeys());
                    LatinKeyboardBaseView keyboardView = this.miniKeyboardView;
                    int x = 0;
                    for (Keyboard.Key popupKey : keyboardView.keyboard.getKeys()) {
                        AItypeKey mirroredKey = (AItypeKey)popupKey;
                        mirroredKey.x = x;
                        x = (int)(mirroredKey.keyGap + mirroredKey.keyWidth + x);
                    }
                    keyboardView.rebuildKeys(false);
                }
            }
            if (this.miniKeyboardPopup == null) {
                this.setupMiniPopup();
            }
            // The opening animation depends on which part of the keyboard holds the key.
            if (inLeftPart) {
                this.miniKeyboardPopup.setAnimationStyle(this.theme.getMiniKeyboardAnimationLeft());
            } else {
                this.miniKeyboardPopup.setAnimationStyle(this.theme.getMiniKeyboardAnimationRight());
            }
            int measuredHeight = view.getMeasuredHeight();
            float offsetY = this.theme.getMiniKeyboardOffsetY();
            // popupY puts the popup's bottom at the key's top in window coordinates, shifted by
            // the theme offset. With key.y 200, origin 1000, padding 5, popup height 150 and
            // offset -10, it is 1045. Below-key previews move it down one key height.
            float popupY = key.y + this.popupWindowOrigin[1] + this.getPaddingTop() - measuredHeight + offsetY;
            if (this.theme.isPreviewBelow()) {
                popupY += key.keyHeight;
            }
            // These offsets turn this view's touch coordinates into the popup's content
            // coordinates for onTouchEvent2. The theme's x offset is added only when the popup is
            // shown, not here.
            this.popupOffsetX = finalPopupX + view.getPaddingLeft() - this.popupWindowOrigin[0];
            this.popupOffsetY = (int)(popupY + view.getPaddingTop() - this.popupWindowOrigin[1]);
            this.miniKeyboardView.setShiftedState(this.isShifted());
            this.miniKeyboardPopup.setContentView(view);
            this.miniKeyboardPopup.setWidth(popupWidth);
            this.miniKeyboardPopup.setHeight(measuredHeight);
            // The key preview is closed so it does not cover the popup.
            this.dismissPreview();
            // A failure to show the popup is reported with the key's details. The code then goes
            // on to hand the pointer over anyway.
            try {
                int shownX = (int)((float)this.popupOffsetX + this.theme.getMiniKeyboardOffsetX());
                this.miniKeyboardPopup.showAt(this, shownX, (int)popupY);
            }
            catch (Exception exception) {
                FlurryTracker.getInstance();
                FlurryTracker.logErrorReport(this.getContext(), "Failed to show miniKeybaord", "failed showing miniKeybaord for key " + key.label + ", popupResourceId=" + key.popupResId + ", lang=, popupChars= " + key.popupCharacters, exception, LatinKeyboardBaseView.class.getName());
            }
            KeyboardLayout miniLayout = this.miniKeyboardView.keyboard;
            AItypeKey firstPopupKey = (AItypeKey)popupKeys.get(0);
            float halfKeyWidth = firstPopupKey.keyWidth / 2.0f;
            // The pointer is put on the centre of the first popup key: half a key width in from
            // the right end when right-aligned, otherwise from the left padding. It sits half a
            // key height above the popup's bottom edge.
            float pointerX = alignRight ? (float)miniLayout.getMinWidth() - halfKeyWidth : (float)view.getPaddingLeft() + halfKeyWidth;
            float halfKeyHeight = firstPopupKey.keyHeight / 2.0f;
            int paddingTop = view.getPaddingTop();
            float pointerY = (float)(miniLayout.getHeight() + paddingTop) - halfKeyHeight;
            // The tracker moves to the popup view at that point. The main keyboard is then blurred
            // until the popup is dismissed.
            pointerTracker.showPopup((int)pointerX, (int)pointerY, this.miniKeyboardView);
            this.setBlurred(true);
            return true;
        }
        // Reached only when the popup layout has no keys, so nothing is shown. popupPointerId was
        // already set above.
        return false;
    }

    public final void scheduleRefreshDelayed() {
        if (this.colorFadeHandler != null) {
            this.colorFadeHandler.scheduleRefresh(this.refreshDelay);
        }
    }

    /**
     * The key-up is delayed by keyUpDelay through the colour fade handler. showKey cancels it when
     * the same tracker presses again.
     */
    @Override
    public final void onPointerPaused(PointerTracker pointerTracker) {
        if (this.colorFadeHandler != null) {
            this.colorFadeHandler.scheduleKeyUp(this.keyUpDelay, pointerTracker);
        }
    }

    /**
     * Does nothing unless the preview popup is showing. The fill animation is stopped before the
     * popup closes.
     */
    final void dismissPreview() {
        if (this.previewPopup == null || !this.previewPopup.isShowing()) {
            return;
        }
        if (this.textDrawable != null) {
            this.textDrawable.setVisibleFlag(false);
            this.textDrawable.finishAnimation();
        }
        this.previewPopup.dismiss();
    }

    /**
     * Walks down the popup chain. Each lower level gets a WeakSuggestionListener wrapping the
     * level above, and the walk stops at a popup theme or a missing child. The feedback listener
     * is set at each level, so the one set last, for the deepest level, is the one that stays.
     */
    public final void setListener(KeyboardActionListener keyboardActionListener) {
        LatinKeyboardBaseView view = this;
        KeyboardActionListener levelListener = keyboardActionListener;
        do {
            view.listener = levelListener;
            PointerTracker.setFeedbackListener(levelListener);
            if (view.theme.isMiniKeyboard() || view.miniKeyboardView == null) return;
            LatinKeyboardBaseView next = view.miniKeyboardView;
            levelListener = new WeakSuggestionListener(view.listener, view);
            view = next;
        } while (true);
    }

    public final void setRepeatScale(int scale) {
        if (this.keyRepeatHandler != null) {
            this.keyRepeatHandler.setRepeatScale(scale);
        }
    }

    public final void setRepeatRate(int timeout) {
        if (this.keyRepeatHandler != null) {
            this.keyRepeatHandler.setLongPressTimeout(timeout);
        }
    }

    protected final KeyboardActionListener getListener() {
        return this.listener;
    }

    /**
     * The order matters: buffers are recycled and the overlay detached first, and the old layout's
     * keys are removed from the label painter before the new layout replaces them. A null layout
     * is accepted, and rebuildKeys then does nothing beyond its resets.
     */
    public void setKeyboard(KeyboardLayout keyboardLayout) {
        this.recycleAll();
        if (this.overlay != null) {
            GraphicKeyboardUtils.detachFromParent(this.overlay);
        }
        if (this.keyboard != null && this.labelPainter != null) {
            this.labelPainter.removeKeys(this.keyboard);
        }
        this.keyboard = keyboardLayout;
        if (this.keyboard != null) {
            this.keyboard.setSettings(this.theme);
            // A layout without a locale falls back to the platform default locale.
            this.locale = this.keyboard.getLocale() == null ? ApiLevel.DEFAULT_LOCALE : this.keyboard.getLocale();
            boolean hasSpaceKey = false;
            for (Keyboard.Key key : this.keyboard.getKeys()) {
                if (KeyCodeUtils.isSpaceKey((AItypeKey)key)) {
                    hasSpaceKey = true;
                }
            }
            // A popup view has no label painter from initViews. One is created here only when the
            // layout contains a space key, because drawKeyBackground paints space keys through it.
            if (hasSpaceKey && this.labelPainter == null) {
                this.labelPainter = new KeyLabelPainter(this.getContext(), this.theme);
            }
            if (this.labelPainter != null) {
                this.labelPainter.setLocale(this.locale);
            }
        }
        this.rebuildKeys(true);
    }

    /**
     * Resets input and caches, rebinds the key finder and pointer trackers, clears pressed and
     * fade state on every key, and requests layout and a full redraw. withIcons also gives icons to
     * keys with an empty label.
     */
    public final void rebuildKeys(boolean withIcons) {
        // updatingKeys stays true while the keys are rebuilt, so no fading starts before the
        // pressed state and alpha of every key are reset.
        this.updatingKeys = true;
        PointerTracker.refreshKeyboard();
        this.resetInput();
        this.hintKeys.clear();
        this.textSizeCache.clear();
        this.heightCache.clear();
        if (this.keyboard != null) {
            this.keyboard.buildKeyboardData(this.keyboard.getKeys());
            float extraHeight = this.keyboard instanceof TabletKeyboard ? ((TabletKeyboard)this.keyboard).getExtraHeight() : 0.0f;
            // The key finder is offset by the negative padding, plus any tablet extra height and
            // the theme's key y offset. Padding left 4, padding top 6, key offset 2 and no extra
            // height give (-4, -4).
            this.keyFinder.setKeyboard(this.keyboard, - this.getPaddingLeft(), extraHeight + (float)(- this.getPaddingTop() + this.theme.getKeyOffsetY()));
            PointerTracker.setKeyboard(this.keyFinder);
            if (this.keyboard != null) {
                // The measured size is set at once, padding included, so children and the listener
                // see the new size before the layout pass.
                this.setMeasuredSizeForKeyboard(this.keyboard.getMinWidth() + this.getPaddingLeft() + this.getPaddingRight(), this.keyboard.getHeight() + this.getPaddingTop() + this.getPaddingBottom());
            }
            if (this.labelPainter != null && !this.theme.isMiniKeyboard()) {
                this.labelPainter.addKeys(this.keyboard);
            }
            for (Keyboard.Key key : this.keyboard.getKeys()) {
                AItypeKey aitypeKey = (AItypeKey)key;
                aitypeKey.pressed = false;
                aitypeKey.alpha = 255;
                if (aitypeKey.keyCode == -5 || aitypeKey.isSwitcher && !TextUtils.isEmpty(aitypeKey.alternateChar)) {
                    this.hintKeys.add(aitypeKey);
                }
                // Keys whose function code is neither -12 nor 0 always get an icon. Without
                // withIcons, only those do.
                if (withIcons && (TextUtils.isEmpty(aitypeKey.label) || -903 == aitypeKey.keyCode) || aitypeKey.functionCode != -12 && aitypeKey.functionCode != 0) {
                    KeyIcons.setKeyIcon(this.theme, aitypeKey, this.keyboard.topRowMode);
                }
            }
            // The key position may have changed, so the popup origin is computed again on the next
            // popup.
            this.popupWindowOrigin = null;
            this.keyRenderer.setScale(this.theme.getLabelPadding(), this.theme.getHintPadding(), this.keyboard.getScaleFactor());
            if (this.overlay != null) {
                GraphicKeyboardUtils.detachFromParent(this.overlay);
            }
            this.updatingKeys = false;
            // Passing null makes the layout refresh its clipboard keys, and each key it returns is
            // invalidated.
            this.setClipboardKeys(null);
            this.requestLayout();
            this.invalidateAll();
        }
    }

    /**
     * The children are measured at exactly the keyboard size, and the listener gets keyboard event
     * 6.
     */
    private void setMeasuredSizeForKeyboard(int width, int height) {
        this.setMeasuredDimension(width, height);
        // Children are measured EXACTLY at the keyboard size.
        this.measureChildren(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        if (this.listener != null) {
            this.listener.onKeyboardEvent(6);
        }
    }

    public final KeyboardLayout getKeyboard() {
        return this.keyboard;
    }

    public final boolean isMultiTouch() {
        return this.multiTouch;
    }

    /**
     * Redraws only when the layout reports that its shift state changed. The result is false in
     * every case.
     */
    public final boolean setShiftedState(boolean shifted) {
        if (this.keyboard != null && this.keyboard.setShifted(shifted)) {
            this.invalidateAll();
        }
        return false;
    }

    public final boolean isShifted() {
        return this.keyboard != null ? this.keyboard.isShifted() : false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.keyboard == null) {
            this.setMeasuredDimension(this.getPaddingLeft() + this.getPaddingRight(), this.getPaddingTop() + this.getPaddingBottom());
        } else {
            int neededWidth = this.keyboard.getMinWidth() + this.getPaddingLeft() + this.getPaddingRight();
            int neededHeight = this.keyboard.getHeight() + this.getPaddingTop() + this.getPaddingBottom();
            this.setMeasuredSizeForKeyboard(View.MeasureSpec.getSize(widthMeasureSpec) < neededWidth + 10 ? View.MeasureSpec.getSize(widthMeasureSpec) : neededWidth, neededHeight);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (this.backBuffer != null && !this.backBuffer.isRecycled()) {
            this.backBuffer.recycle();
        }
        this.backBuffer = null;
    }

    public final Bitmap getBackBuffer() {
        return this.backBuffer;
    }

    @Override
    @SuppressLint(value={"WrongCall"})
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColorFilter(null);
        boolean dirty = this.redrawAll || !this.dirtyKeys.isEmpty();
        if (dirty || this.backBuffer == null || this.backBuffer.isRecycled()) {
            int width = this.getWidth();
            int height = this.getHeight();
            boolean newBuffer = false;
            // With a zero width or height no buffer is made, and drawKeys draws into the canvas's
            // current bitmap, if any.
            if (width != 0 && height != 0 && (this.backBuffer == null || this.backBuffer.isRecycled() || this.backBuffer.getWidth() != width || this.backBuffer.getHeight() != height)) {
                this.recycleAll();
                this.backBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                newBuffer = true;
            }
            if (newBuffer) {
                this.redrawAll = true;
                this.bufferCanvas.setBitmap(this.backBuffer);
            }
            this.drawKeys(this.bufferCanvas);
        }
        if (this.blurred) {
            canvas.drawBitmap(this.backBuffer, 0.0f, 0.0f, this.grayscalePaint);
        } else {
            if (this.backBuffer != null && !this.backBuffer.isRecycled()) {
                canvas.drawBitmap(this.backBuffer, 0.0f, 0.0f, null);
            }
            // Before Honeycomb, the overlay is painted here while a gesture is in progress.
            if (!ApiLevel.isHoneycombOrLater() && PointerTracker.isGestureHandling() && this.overlay != null && this.overlay.getParent() != null) {
                this.overlay.onDraw(canvas);
            }
        }
        // The trail is drawn over the keys only while a key is marked and the theme enables
        // trails.
        if (this.previewShowing && this.theme.isTrailEnabled()) {
            this.trailDrawable.draw(canvas);
        }
    }

    /**
     * Draws the background, sized to the given canvas, and every key onto any canvas. Setting
     * redrawAll forces drawKeys to paint all keys instead of only the dirty ones.
     */
    public final void drawOnCanvas(Canvas canvas) {
        Drawable drawable = this.getBackground();
        this.paint.setColorFilter(null);
        this.redrawAll = true;
        if (drawable != null) {
            int height = canvas.getHeight();
            int width = canvas.getWidth();
            if (drawable.getBounds().width() != width || drawable.getBounds().height() != height) {
                drawable.setBounds(0, 0, width, height);
            }
            drawable.draw(canvas);
        }
        this.drawKeys(canvas);
    }

    @Override
    public final void onPointerFinished(PointerTracker pointerTracker) {
        if (!this.theme.isTrailEnabled()) {
            return;
        }
        if (pointerTracker == null) {
            return;
        }
        AItypeKey key = pointerTracker.getCurrentKey();
        if (key != null && pointerTracker.isRunning()) {
            if (key.pressed) {
                this.trailDrawable.setCenter(key.hitArea.centerX(), key.hitArea.centerY());
                // The mark point is 1.5 times the key's right edge at the key's top, so a key at x
                // 100 that is 60 px wide marks x 240.
                this.trailDrawable.setMarkPoint(((float)key.x + key.keyWidth) * 1.5f, key.y);
                this.previewShowing = true;
                this.invalidate(this.trailDrawable.getTouchBounds());
            } else {
                this.trailDrawable.reset();
                this.previewShowing = false;
                this.invalidate(this.trailDrawable.getTouchBounds());
            }
        } else if (!this.isMiniKeyboardShown() && pointerTracker.stickyPressed) {
            pointerTracker.getLastCoordinates(this.coordsScratch);
            float keyWidth = key == null ? this.keyboard.getKeyWidth() : key.keyWidth;
            float lastY = this.coordsScratch[1];
            this.trailDrawable.setMarkPoint(keyWidth + (float)this.coordsScratch[0], lastY);
            this.previewShowing = true;
            this.invalidate(this.trailDrawable.getTouchBounds());
        } else if (this.previewShowing && !pointerTracker.stickyPressed) {
            this.trailDrawable.reset();
            this.previewShowing = false;
            this.invalidate(this.trailDrawable.getTouchBounds());
        }
    }

    @Override
    public Drawable getBackground() {
        Drawable drawable = this.theme.getBackgroundDrawable();
        return drawable == null ? super.getBackground() : drawable;
    }

    /**
     * Acts only on a change: the trail mark is cleared and every key is redrawn. It relies on
     * trailDrawable, which onAttachedToWindow creates.
     */
    public final void setBlurred(boolean blurred) {
        boolean changed = this.blurred ^ blurred;
        this.blurred = blurred;
        if (changed) {
            this.trailDrawable.reset();
            this.previewShowing = false;
            this.invalidateAll();
        }
    }

    @TargetApi(value=11)
    protected void drawKeys(Canvas canvas) {
        if (this.keyboard == null) {
            return;
        }
        if (!(this.isDrawingCacheEnabled() || this.isShown())) {
            return;
        }
        if (this.labelPainter != null) {
            this.labelPainter.setLocale(this.theme.getLocaleForLabels());
        }
        this.keyRenderer.setBlurEnabled(this.blurred);
        Paint paint = this.paint;
        if (!this.theme.isMiniKeyboard() && this.blurred) {
            // The blur filter is 2 dp wide, created once and used for popup-free main keyboards
            // while blurred.
            if (this.blurFilter == null) {
                this.blurFilter = new BlurMaskFilter(2.0f * this.getResources().getDisplayMetrics().density, BlurMaskFilter.Blur.NORMAL);
            }
            paint.setMaskFilter(this.blurFilter);
        }
        // fullRedraw is true when a full redraw was requested or no single keys are queued.
        boolean fullRedraw = this.redrawAll || this.dirtyKeys.isEmpty();
        boolean hardwareAccelerated;
        if (ApiLevel.isHoneycombOrLater()) {
            hardwareAccelerated = canvas.isHardwareAccelerated();
        } else {
            hardwareAccelerated = false;
        }
        if (!fullRedraw && !hardwareAccelerated) {
            this.clipRegion.setEmpty();
            for (AItypeKey key : this.dirtyKeys) {
                // Dirty keys from an earlier layout are skipped, since they no longer belong to
                // the keys shown.
                if (!this.keyboard.getKeys().contains(key)) continue;
                int left = key.x + this.getPaddingLeft();
                int top = key.y + this.getPaddingTop();
                this.dirtyRect.set(left, top, (int)((float)left + key.keyWidth), (int)((float)top + key.keyHeight));
                this.clipRegion.union(this.dirtyRect);
            }
        } else {
            int width = this.isDrawingCacheEnabled() ? this.getMeasuredWidth() : this.getWidth();
            int height = this.isDrawingCacheEnabled() ? this.getMeasuredHeight() : this.getHeight();
            this.clipRegion.set(0, 0, width, height);
        }
        if (!hardwareAccelerated) {
            // On software canvases the clip replaces any earlier one and the clipped area is
            // cleared and repainted with the background. Hardware canvases skip this and repaint
            // every key.
            canvas.clipRegion(this.clipRegion, Region.Op.REPLACE);
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            Drawable background = this.getBackground();
            if (background != null) {
                int width = this.isDrawingCacheEnabled() ? this.getMeasuredWidth() : this.getWidth();
                int height = this.isDrawingCacheEnabled() ? this.getMeasuredHeight() : this.getHeight();
                if (background.getBounds().width() != width || background.getBounds().height() != height) {
                    background.setBounds(0, 0, width, height);
                }
                background.draw(canvas);
            }
        }
        if (fullRedraw || hardwareAccelerated) {
            for (Keyboard.Key key : this.keyboard.getKeys()) {
                this.drawKey((AItypeKey)key, this.backgroundPadding, this.getPaddingLeft(), this.getPaddingTop(), canvas, paint, this.keyboard.isAlphabeticLayout() && this.keyboard.isShifted(), this.keyboard.isUsingXmlLayout(), this.locale);
            }
        } else {
            for (AItypeKey key : this.dirtyKeys) {
                if (!this.keyboard.getKeys().contains(key)) continue;
                this.drawKey(key, this.backgroundPadding, this.getPaddingLeft(), this.getPaddingTop(), canvas, paint, this.keyboard.isAlphabeticLayout() && this.keyboard.isShifted(), this.keyboard.isUsingXmlLayout(), this.locale);
            }
        }
        // While blurred, a translucent grey layer covers the keys and the mask filter is taken off
        // the paint again.
        if (this.blurred) {
            paint.setColor(Color.argb(100, 200, 200, 200));
            canvas.drawRect(0.0f, 0.0f, this.getWidth(), this.getHeight(), paint);
            paint.setMaskFilter(null);
        } else if (this.theme.isKeyFadeEnabled() && !this.updatingKeys && this.recentKeys.size() > 0) {
            this.keyRepeatHandler.scheduleHint();
        }
        // Once drawn, the queue and the full-redraw flag are reset so the next frame draws only
        // new changes.
        this.dirtyKeys.clear();
        this.redrawAll = false;
    }

    /**
     * Skips invisible keys and spacers. A key counts as space when its first code is 32, and the
     * alternate character is shown only for hint keys while hints are visible.
     */
    private void drawKey(AItypeKey key, Rect backgroundPadding, int leftPadding, int topPadding, Canvas canvas, Paint paint, boolean keyboardShifted, boolean usingXmlLayout, Locale locale) {
        if (!key.isVisible) return;
        if (key.isSpacer) return;
        boolean isSpace = key.codes != null && key.codes[0] == 32;
        boolean showAltChar = this.hintsVisible && this.hintKeys.contains(key);
        boolean hasLabel = !TextUtils.isEmpty(key.label);
        boolean hasIcon = key.icon != null;
        float keyWidth = key.keyWidth;
        float keyHeight = key.keyHeight;
        boolean hasPopupCharacters = !TextUtils.isEmpty(key.popupCharacters);
        this.drawKeyContent(canvas, paint, backgroundPadding, leftPadding, topPadding, keyboardShifted, key, isSpace, showAltChar, hasLabel, hasIcon, keyWidth, keyHeight, usingXmlLayout, this.keyRenderer, hasPopupCharacters, locale);
    }

    /**
     * Draws in key coordinates: the canvas is moved to the key's padded origin for the background,
     * label and icon, then moved back before the hint painter, which draws in view coordinates.
     */
    protected void drawKeyContent(Canvas canvas, Paint paint, Rect backgroundPadding, int leftPadding, int topPadding, boolean keyboardShifted, AItypeKey key, boolean isSpace, boolean showAltChar, boolean hasLabel, boolean hasIcon, float keyWidth, float keyHeight, boolean usingXmlLayout, KeyLabelPainter2 hintPainter, boolean hasPopupCharacters, Locale locale) {
        canvas.translate((float)(key.x + leftPadding), (float)(key.y + topPadding));
        this.drawKeyBackground(canvas, key, isSpace, keyWidth, keyHeight);
        if (key != null && (!TextUtils.isEmpty(key.label) || showAltChar && !TextUtils.isEmpty(key.alternateChar))) {
            // A label is drawn for alternate characters, for labelled keys without an icon, and
            // for modifier or sticky keys on XML layouts.
            if (showAltChar || hasLabel && !hasIcon || usingXmlLayout && (key.modifier || key.sticky)) {
                // drawKeyLabel restores this text size when it is done, so later keys start from
                // the same size.
                float callerTextSize = paint.getTextSize();
                if (usingXmlLayout) {
                    paint.setTypeface(Typeface.DEFAULT);
                }
                paint.setTextSize(this.computeLabelSize(key, paint, this.theme));
                String keyLabel = KeyPainter.getKeyLabel(keyboardShifted, key, showAltChar, hasPopupCharacters, locale, this.keyboard, this.theme);
                this.drawKeyLabel(canvas, paint, backgroundPadding, key, keyLabel, callerTextSize);
            }
        }
        // Icons are drawn unless the key is a space key, shows its alternate character or has no
        // icon.
        if (!(isSpace || showAltChar || !hasIcon)) {
            this.theme.updateKeyLabelState(key, !usingXmlLayout && !key.sticky);
            float labelPaddingTop = this.theme.getLabelPadding().top;
            float labelPaddingRight = this.theme.getLabelPadding().right;
            KeyPainter.drawKeyIcon(canvas, backgroundPadding, key, keyWidth, keyHeight, labelPaddingTop, labelPaddingRight);
        }
        canvas.translate((float)(- key.x - leftPadding), (float)(- key.y - topPadding));
        // Hints are drawn for non-space keys that are switchers or have popup characters, a hint
        // icon, a key hint or hint text.
        if (!isSpace && (key.isSwitcher || key.popupCharacters != null || key.hintIcon != null || key.keyHint != null || key.hintText != null)) {
            hintPainter.drawKey(canvas, key, keyWidth, keyHeight, this.offsetX, this.offsetY, this.theme);
        }
    }

    /**
     * Draws a label centred in the key with a theme shadow, or else a glow. Labels are fitted to
     * 90% of the key width.
     */
    protected final void drawKeyLabel(Canvas canvas, Paint paint, Rect backgroundPadding, AItypeKey key, String label, float callerTextSize) {
        int capHeight;
        // The x centre is half the key width, shifted by the background padding. Single-character
        // switcher keys that show a hint use a third, so a 90 px key with equal paddings gives 45,
        // or 30 for such a switcher.
        float centerX = (key.keyWidth + (float)backgroundPadding.left - (float)backgroundPadding.right) / (key.isSwitcher && key.showHint && label.length() == 1 ? 3.0f : 2.0f);
        float centerY = (key.keyHeight + (float)backgroundPadding.top - (float)backgroundPadding.bottom) / 2.0f;
        float keyWidth = key.keyWidth;
        // Long labels are split on their first space unless the key is a sticky key on a compact or phone layout
        int splitIndex = (this.keyboard.isCompactLayout() || this.keyboard.isPhoneLayout()) && key.sticky || label.length() <= 4 ? -1 : label.indexOf(32);
        // Keys of normal height share cache entries by label length. Taller or shorter keys add
        // their hash code. The cap height is measured once from "H" for each entry.
        int cacheKey = key.heightFactor == 1.0f ? label.length() : label.length() + key.hashCode();
        if (this.heightCache.indexOfKey(cacheKey) >= 0) {
            capHeight = this.heightCache.get(cacheKey);
        } else {
            paint.getTextBounds("H", 0, 1, this.textBoundsRect);
            capHeight = this.textBoundsRect.height();
            this.heightCache.put(cacheKey, capHeight);
        }
        // A 100 px key with a right label padding of 5 gives a maximum label width of 85.
        float maxWidth = 0.9f * keyWidth - (float)this.theme.getLabelPadding().right;
        if (splitIndex == -1) {
            if (this.textSizeCache.indexOfKey(cacheKey) >= 0) {
                paint.setTextSize(this.textSizeCache.get(cacheKey));
            } else if (cacheKey == 1) {
                KeyPainter.fitTextSize(paint, "W", maxWidth, true);
                this.textSizeCache.put(cacheKey, (int)paint.getTextSize());
            } else if (splitIndex == -1) {
                KeyPainter.fitTextSize(paint, label, maxWidth, true);
                this.textSizeCache.put(cacheKey, (int)paint.getTextSize());
            }
        }
        int savedAlpha = paint.getAlpha();
        // Keys whose alternate state is visible draw their label at alpha 100.
        if (key.isAltVisible) {
            paint.setAlpha(100);
        }
        // The baseline is the vertical centre moved down by the cap height times the theme's
        // baseline factor.
        float baseline = centerY + (float)capHeight * this.theme.getLabelBaselineFactor();
        if (this.theme.isShadowEnabled()) {
            int savedColor = paint.getColor();
            paint.setColor(this.theme.getKeyTextColor(key));
            if (splitIndex >= 0) {
                // Split labels use two lines. The first baseline is 15% of the key height plus the
                // cap height and top padding, and the second is one cap height plus 4 px lower. A
                // 100 px key with cap height 20 and padding 5 gives 40 and 64.
                float firstBaseline = key.keyHeight * 0.15f + (float)capHeight + this.theme.getLabelPadding().top;
                KeyPainter.drawTextFitWidth(canvas, paint, label.substring(0, splitIndex), centerX, firstBaseline, this.theme.getKeyTextColor(key), this.theme.getKeyShadowColor(key), this.theme.getShadowRadius(), maxWidth);
                KeyPainter.drawTextFitWidth(canvas, paint, label.substring(splitIndex + 1), centerX, (float)capHeight + firstBaseline + 4.0f, this.theme.getKeyTextColor(key), this.theme.getKeyShadowColor(key), this.theme.getShadowRadius(), maxWidth);
            } else if (label.length() > 1) {
                KeyPainter.drawTextFitWidth(canvas, paint, label, centerX, baseline, this.theme.getKeyTextColor(key), this.theme.getKeyShadowColor(key), this.theme.getShadowRadius(), maxWidth);
            } else {
                KeyPainter.drawTextWithShadow(canvas, paint, label, centerX, baseline, this.theme.getKeyTextColor(key), this.theme.getKeyShadowColor(key), this.theme.getShadowRadius());
            }
            paint.setColor(savedColor);
        } else {
            int savedColor = paint.getColor();
            paint.setColor(this.theme.getKeyTextColor(key));
            if (splitIndex >= 0) {
                float firstBaseline = key.keyHeight * 0.15f + (float)capHeight + this.theme.getLabelPadding().top;
                KeyPainter.drawGlowText(canvas, paint, label.substring(0, splitIndex), centerX, firstBaseline, this.theme.getGlowRadius(), this.theme.getGlowColor(), maxWidth);
                KeyPainter.drawGlowText(canvas, paint, label.substring(splitIndex + 1), centerX, (float)capHeight + firstBaseline + 4.0f, this.theme.getGlowRadius(), this.theme.getGlowColor(), maxWidth);
            } else if (label.length() > 1) {
                KeyPainter.drawGlowText(canvas, paint, label, centerX, baseline, this.theme.getGlowRadius(), this.theme.getGlowColor(), maxWidth);
            } else {
                float glowRadius = this.theme.getGlowRadius();
                int glowColor = this.theme.getGlowColor();
                if (glowRadius > 0.0f) {
                    paint.setShadowLayer(glowRadius, 0.0f, 0.0f, glowColor);
                }
                canvas.drawText(label, centerX, baseline, paint);
            }
            paint.setColor(savedColor);
        }
        // Alpha, shadow and text size are reset so the shared paint is clean for the next key.
        paint.setAlpha(savedAlpha);
        paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        if (paint.getTextSize() != callerTextSize) {
            paint.setTextSize(callerTextSize);
        }
    }

    /**
     * Sizes for the alternate character's length when hints are visible and the key has one,
     * otherwise for the label's length.
     */
    protected float computeLabelSize(AItypeKey key, Paint paint, KeyboardTheme2 keyboardTheme) {
        return keyboardTheme.fitKeyTextSize(key, paint, this.hintsVisible && !TextUtils.isEmpty(key.alternateChar) ? key.alternateChar.length() : key.label.length());
    }

    protected final void drawKeyBackground(Canvas canvas, AItypeKey key, boolean isSpace, float width, float height) {
        Drawable drawable;
        boolean isActionKey = false;
        // Action keys use a theme drawable whose state is not set here. Switchers use the sticky
        // background, space keys (isSpace) the space background, and all others the normal one.
        if (KeyCodeUtils.isActionKey(key)) {
            drawable = this.theme.getKeyDrawableFor(key);
            isActionKey = true;
        } else if (key.isSwitcher) {
            drawable = this.stickyKeyDrawable;
        } else if (isSpace) {
            drawable = this.activeKeyDrawable;
        } else {
            drawable = this.normalKeyDrawable;
        }
        if (!isActionKey) {
            drawable.setState(key.getCurrentDrawableState());
        }
        Rect bounds = drawable.getBounds();
        // Bounds start at 0,0, so comparing right and bottom with the key size is enough to detect
        // a resize.
        if (width != (float)bounds.right || height != (float)bounds.bottom) {
            drawable.setBounds(0, 0, (int)width, (int)height);
        }
        KeyPainter.applyKeyColorFilter(drawable, key, isSpace, this.theme, key.pressed);
        // During a colour flash the background is drawn once as is, then given the highlight
        // filter for the draw that follows.
        if (this.colorFadeHandler != null && this.colorFadeHandler.flashStep > 0 && canvas != null) {
            drawable.draw(canvas);
            drawable.setColorFilter(this.colorFadeHandler.highlightColor, PorterDuff.Mode.SRC_IN);
        }
        // A key fades only when fading is on, keys are not being rebuilt, the view is not blurred,
        // and the key is in the recent-key queue.
        boolean fading = this.theme.isKeyFadeEnabled() && !this.updatingKeys && !this.blurred && this.recentKeys.contains(key);
        if (isSpace) {
            // Space keys are drawn by the label painter, which setKeyboard creates for any layout
            // with a space key.
            this.labelPainter.drawKey(canvas, this.keyboard, key, drawable, width, height);
        } else if (fading) {
            // Recently released key: draw the pressed state on top with a decaying alpha
            drawable.setState(key.getNormalState());
            KeyPainter.applyKeyColorFilter(drawable, key, isSpace, this.theme, false);
            drawable.draw(canvas);
            // Each fading frame draws the normal state, then the pressed state at a falling alpha:
            // 255, 180, 135, 101, 75, 56, 42, 31, 23, 17, 12, then 10. At 10 the key leaves the
            // queue.
            key.alpha = key.alpha == 255 ? 180 : Math.max((int)((float)key.alpha * 0.75f), 10);
            boolean stillFading = key.alpha > 10;
            if (stillFading) {
                drawable.setState(key.getPressedState());
                KeyPainter.applyKeyColorFilter(drawable, key, isSpace, this.theme, true);
                drawable.setAlpha(key.alpha);
                drawable.draw(canvas);
                drawable.setAlpha(255);
            }
            if (!stillFading) {
                this.recentKeys.remove(key);
                key.alpha = 255;
                // Finished keys get full alpha and one more redraw in their normal state.
                this.invalidateKey(key);
            }
        } else {
            // Keys that are not fading are drawn at full alpha, or at 100 when their alternate
            // state is visible.
            key.alpha = 255;
            drawable.setAlpha(255);
            if (key.isAltVisible) {
                drawable.setAlpha(100);
            }
            drawable.draw(canvas);
        }
    }

    @Override
    public void showKey(PointerTracker pointerTracker) {
        if (pointerTracker == null) {
            return;
        }
        if (this.colorFadeHandler != null) {
            this.colorFadeHandler.cancelKeyUp(pointerTracker);
        }
        try {
            AItypeKey key = pointerTracker.getCurrentKey();
            KeyboardLayout keyboardLayout = this.keyboard;
            // No preview on popup keyboards, floating layouts, spacers or alternate-visible keys.
            // None either while sliding on the space key, or for modifier, sticky and switcher
            // keys unless the theme allows them.
            if (!this.theme.isMiniKeyboard() && keyboardLayout != null && !keyboardLayout.isFloating()
                    && key != null && !key.isSpacer && !key.isAltVisible
                    && this.theme.shouldShowPreview()
                    && (!key.modifier || this.theme.showPreviewForModifiers())
                    && (!key.sticky || this.theme.showPreviewForSticky())
                    && (!key.isSwitcher || this.theme.showPreviewForSwitcher())
                    && !(KeyCodeUtils.isSpaceKey(key) && PointerTracker.isSliding())) {
                // The preview popup is created here if setupPopups has not run.
                if (this.previewPopup == null || this.textDrawable == null) {
                    this.setupPreviewPopup();
                }
                boolean hasPopupCharacters = !TextUtils.isEmpty(key.popupCharacters);
                boolean hasPopupLayout = key.popupResId != 0 && key.popupResId != AItypeConstants.popupEmpty && key.popupResId != AItypeConstants.popupDefault;
                boolean largePreview = this.theme.shouldUseLargePreview();
                boolean hasHintPreview = largePreview && key.hintPreviewResId != 0;
                // With large previews, keys with popup content or a hint preview get a fill
                // animation that runs for the long-press timeout.
                boolean fillsOverTimeout = largePreview && (hasPopupLayout || hasPopupCharacters || hasHintPreview);
                boolean isSpace = KeyCodeUtils.isSpaceKey(key);
                this.previewText.setCompoundDrawables(null, null, null, null);
                this.textDrawable.setIcon(null, false, false);
                this.textDrawable.setAnimationSteps(this.keyRepeatHandler.getLongPressTimeout());
                this.textDrawable.setSlideEnabled(fillsOverTimeout);
                // A large preview draws its text through the fill drawable, so the TextView's own
                // text is made transparent.
                if (largePreview) {
                    ViewHelper.setBackground(this.previewText, this.textDrawable);
                    this.previewText.setTextColor(Color.TRANSPARENT);
                } else {
                    if (this.previewBackground != null) {
                        ViewHelper.setBackground(this.previewText, this.previewBackground);
                    }
                    this.previewText.setTextColor(this.theme.getPreviewTextColor());
                }
                Drawable drawable = key.iconPreview != null ? key.iconPreview : key.icon;
                this.textDrawable.setSecondaryText(null);
                // On XML layouts a key with an icon previews the icon alone. Small previews show
                // it as a bottom drawable, and no text is shown.
                if (this.keyboard.isUsingXmlLayout() && drawable != null) {
                    if (!largePreview) {
                        this.previewText.setCompoundDrawables(null, null, null, drawable);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                    this.previewText.setText(null);
                    this.textDrawable.setSecondaryText(null);
                    this.textDrawable.setPrimaryText(null);
                    this.textDrawable.setIcon(drawable, !KeyPredicates.isSpecialKey(key), isSpace);
                    this.textDrawable.setSlideEnabled(false);
                } else if (!hasHintPreview && drawable != null && key.label == null) {
                    if (!largePreview) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        this.previewText.setCompoundDrawables(null, null, null, drawable);
                    }
                    this.previewText.setText(null);
                } else if (hasHintPreview && !largePreview) {
                    this.previewText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, KeyIcons.getKeyDrawable(this.theme, key));
                    this.previewText.setText(null);
                } else {
                    this.previewText.setCompoundDrawables(null, null, null, null);
                    this.previewText.setText(KeyPainter.applyCapsMode(key.label, this.locale, this.theme, this.keyboard));
                    this.textDrawable.setSecondaryText(this.previewText.getText());
                    // Multi-character labels on keys with fewer than two codes use the theme's
                    // smaller bold preview size.
                    if (key.label != null && key.label.length() > 1 && key.codes != null && key.codes.length < 2) {
                        this.previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.getPreviewSmallTextSize());
                        this.previewText.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        this.previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.previewTextSize);
                        this.previewText.setTypeface(this.theme.getPreviewTypeface());
                    }
                }
                this.previewText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The preview is at least as wide as the key plus the TextView's horizontal
                // padding.
                int previewWidth = (int)Math.max(this.previewText.getMeasuredWidth(), key.keyWidth + (float)this.previewText.getPaddingLeft() + (float)this.previewText.getPaddingRight());
                int previewHeight = this.theme.getPreviewHeight();
                int previewX;
                int previewY;
                if (this.theme.isPreviewBelow()) {
                    // The preview is centred over the key, so a key at x 100 that is 80 px wide
                    // with a 120 px preview gives x 80. The same centring is used above the key.
                    previewX = (int)((float)key.x - ((float)previewWidth - key.keyWidth) / 2.0f);
                    previewY = (int)((float)key.y + key.keyHeight + (float)this.theme.getPreviewOffset());
                } else {
                    previewX = (int)((float)key.x - ((float)previewWidth - key.keyWidth) / 2.0f);
                    previewY = key.y - previewHeight + this.theme.getPreviewOffset();
                }
                ViewGroup.LayoutParams layoutParams = this.previewText.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = previewWidth;
                    layoutParams.height = previewHeight;
                }
                // The window origin and screen top are computed once, with the window offsets
                // added, and reused until resetOverlay.
                if (this.keyboardWindowOrigin == null) {
                    this.keyboardWindowOrigin = new int[2];
                    this.getLocationInWindow(this.keyboardWindowOrigin);
                    this.keyboardWindowOrigin[0] += this.windowOffsetX;
                    this.keyboardWindowOrigin[1] += this.windowOffsetY;
                    int[] screenLocation = new int[2];
                    this.getLocationOnScreen(screenLocation);
                    this.screenTopY = screenLocation[1];
                }
                int windowX = previewX + this.keyboardWindowOrigin[0] + this.popupExtraOffsetX;
                int windowY = previewY + this.keyboardWindowOrigin[1];
                // Preview would go above the screen: move it beside the key instead
                if (this.screenTopY + windowY < 0) {
                    // The preview moves 2.5 key widths (200 px for an 80 px key) toward the
                    // keyboard's centre, and down by its own height.
                    windowX = (float)key.x + key.keyWidth <= (float)(this.getWidth() / 2) ? windowX + (int)((double)key.keyWidth * 2.5) : windowX - (int)((double)key.keyWidth * 2.5);
                    windowY += previewHeight;
                }
                this.textDrawable.setBounds(0, 0, previewWidth, previewHeight);
                // The three punctuation popups show "?" as the preview's primary text. All other
                // keys show their caps-adjusted key hint.
                if (key.popupResId != AItypeConstants.punctuationPopup && key.popupResId != AItypeConstants.punctuationPopupAlt && key.popupResId != AItypeConstants.punctuationPopupCompact) {
                    this.textDrawable.setPrimaryText(KeyPainter.applyCapsMode(key.keyHint, this.locale, this.theme, this.keyboard));
                } else {
                    this.textDrawable.setPrimaryText("?");
                }
                this.textDrawable.setTextSize(this.previewText.getTextSize());
                this.textDrawable.setTypeface(this.previewText.getTypeface());
                this.textDrawable.setIcon(hasHintPreview ? KeyIcons.getKeyDrawable(this.theme, key) : drawable, hasHintPreview && !KeyPredicates.isSpecialKey(key) && !isSpace, isSpace);
                if (this.isShown()) {
                    if (this.previewPopup.isShowing()) {
                        // In tablet mode on a tablet, a showing preview is moved using screen
                        // coordinates, one key height above the key less the display height.
                        // Otherwise window coordinates are used.
                        if (GraphicKeyboardUtils.isTablet() && this.tabletMode) {
                            int[] screenOrigin = new int[2];
                            this.getLocationOnScreen(screenOrigin);
                            int screenX = screenOrigin[0] + key.x;
                            int screenY = (int)((float)(screenOrigin[1] + key.y) - key.keyHeight - (float)GraphicKeyboardUtils.getDisplayMetrics2(this.getContext()).heightPixels);
                            this.previewPopup.update(screenX, screenY, previewWidth, previewHeight);
                        } else {
                            this.previewPopup.update(windowX, windowY, previewWidth, previewHeight);
                        }
                    } else {
                        // The first show sets the size and opens the popup. Later calls only move
                        // and resize it.
                        this.previewPopup.setWidth(previewWidth);
                        this.previewPopup.setHeight(previewHeight);
                        this.previewPopup.showAt(this, windowX, windowY);
                    }
                }
                this.textDrawable.setVisibleFlag(largePreview);
                this.previewText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception exception) {
            Log.e("A.I.type", "LatinkeyboardBaseView Failed on showKey", exception);
        }
    }

    public final int getPointerCountPrev() {
        return this.pointerCountPrev;
    }

    protected final void onSwipeRight() {
        if (this.listener != null) {
            this.listener.swipeRight();
        }
    }

    protected final void onSwipeLeft() {
        if (this.listener != null) {
            this.listener.swipeLeft();
        }
    }

    protected final void onSwipeUp() {
        if (this.listener != null) {
            this.listener.swipeUp();
        }
    }

    protected final void onSwipeDown() {
        if (this.listener != null) {
            this.listener.swipeDown();
        }
    }

    /**
     * Clears input and hint timers, closes the popup keyboard, and requests a full redraw on the
     * next layout.
     */
    public void resetState() {
        this.resetInput();
        if (this.keyRepeatHandler != null) {
            this.keyRepeatHandler.cancelHint();
        }
        this.dismissMiniKeyboard();
        this.redrawAll = true;
        this.requestLayout();
    }

    /** The keyboard is shown again: redraw it. */
    public void onResumeView() {
        this.invalidateAll();
    }

    /** The keyboard is hidden: stop timers and close the preview and the popup keyboard. */
    public void onPauseView() {
        this.resetInput();
    }

    /** Clears pressed keys that no pointer holds any more. */
    public final void resetKeyStates() {
        if (this.keyboard == null) {
            return;
        }
        for (Keyboard.Key key : this.keyboard.getKeys()) {
            if (key.pressed) {
                key.pressed = false;
                this.invalidateKey((AItypeKey)key);
            }
        }
    }

    /**
     * Releases the popup chain recursively, clearing the listeners of both levels, then recycles
     * the cached bitmap and removes the child views.
     */
    public void release() {
        this.keyboard = null;
        this.confirmableTarget = null;
        if (this.miniKeyboardView != null) {
            this.listener = null;
            this.miniKeyboardView.listener = null;
            this.miniKeyboardView.release();
            this.miniKeyboardView = null;
        }
        if (this.textDrawable != null) {
            this.textDrawable = null;
        }
        this.recycleBitmap();
        this.removeAllViews();
    }

    private void recycleBitmap() {
        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
    }

    /**
     * Calls the detach handler directly, which resets state and recycles buffers, before
     * releasing.
     */
    public final void cleanUp() {
        this.onDetachedFromWindow();
        this.release();
    }

    /**
     * Returns true only when a showing popup keyboard was closed.
     */
    public final boolean dismissMiniPopup() {
        if (this.miniKeyboardPopup != null && this.miniKeyboardPopup.isShowing()) {
            this.dismissMiniKeyboard();
            return true;
        }
        return false;
    }

    public final int getGapLeft() {
        return this.theme.getGapLeft();
    }

    public final int getGapTop() {
        return this.theme.getGapTop();
    }

    public final int getGapRight() {
        return this.theme.getGapRight();
    }

    public final int getGapBottom() {
        return this.theme.getGapBottom();
    }

    public final int getPreviewWidth() {
        return this.theme.getPreviewWidth();
    }

    public final SoundPlayer getSoundPlayer() {
        return this.soundPlayer;
    }

    public final SoundPlayer getSoundMachine() {
        return this.soundPlayer;
    }

    /** Words may be read aloud unasked while touch exploration (a screen reader) is on. */
    public final boolean isAutomaticReadAllowed() {
        // The system accessibility service reports touch exploration. A missing service counts as
        // disabled.
        android.view.accessibility.AccessibilityManager manager = (android.view.accessibility.AccessibilityManager)
                this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isTouchExplorationEnabled();
    }

    public final int getTrailWidth() {
        return this.theme.getTrailWidth();
    }

    public final int getTrailHeight() {
        return this.theme.getTrailHeight();
    }

    public final int getPopupGap() {
        return this.theme.getPopupGap();
    }

    public final Drawable getTabKeyDrawable() {
        return KeyIcons.getTabKeyIcon(this.theme);
    }

    public final Drawable getInsertDrawable() {
        return KeyIcons.getInsertIcon(this.theme);
    }

    public final Drawable getPopupBackground() {
        return this.theme.getPopupBackground();
    }

    public final void setKeyboardName(String name) {
        this.theme.setKeyboardName(name);
    }

    public final String getLayoutId() {
        return this.theme.getLayoutId();
    }

    /**
     * Needs a layout, and always returns true after a full redraw.
     */
    public final boolean setStickyState(boolean sticky) {
        this.keyboard.setStickyState(sticky);
        this.invalidateAll();
        return true;
    }

    public final void refreshTypeface(boolean reloadTypefaces) {
        if (this.labelPainter != null) {
            if (reloadTypefaces) {
                this.theme.reloadTypefaces(this.getContext());
            }
            this.labelPainter.setTypeface(this.theme.getTypefaceForLabel());
        }
        this.invalidateAll();
    }

    public final boolean isThemeLoaded() {
        return this.theme != null && this.theme.isLoaded();
    }

    /**
     * Without a background drawable, the theme's background colour is reused with the new alpha.
     * 0xFF336699 with alpha 128 becomes 0x80336699. A theme colour of 0 leaves the view unchanged.
     */
    public final void setBackgroundAlpha(int alpha) {
        Drawable background = this.getBackground();
        if (background != null) {
            background.setAlpha(alpha);
        } else if (this.theme.getBackgroundColor() != 0) {
            int color = this.theme.getBackgroundColor();
            this.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    public final Drawable getSpacebarDrawable() {
        return this.theme.getSpacebarDrawable();
    }

    public final Drawable getShiftDrawable() {
        return this.theme.getShiftDrawable();
    }

    public final Drawable getCustomDrawable() {
        return KeyIcons.getCustomIcon(this.theme, KeyboardTheme2.getCustomIconKey());
    }

    public final void setCapsMode(CapsModeOption capsModeOption) {
        this.theme.setCapsMode(capsModeOption);
        this.invalidateAll();
    }

    public final void setPopupExtraOffsetX(int offsetX) {
        this.popupExtraOffsetX = offsetX;
    }

    /**
     * True when this keyboard is wider than the other view's measured width.
     */
    public final boolean canFitView(LatinKeyboardView latinKeyboardView) {
        return this.keyboard != null && this.keyboard.getMinWidth() > latinKeyboardView.getMeasuredWidth();
    }

    /**
     * The side view is taken from its old parent and added as this view's first child.
     */
    public final void addSideView(LatinKeyboardView latinKeyboardView) {
        GraphicKeyboardUtils.detachFromParent(latinKeyboardView);
        this.addView(latinKeyboardView, 0);
    }

    public final boolean isSplitEnabled() {
        return this.theme.isSplitEnabled();
    }

    /**
     * Nothing happens before setUp has created the renderer and the theme.
     */
    public final void setVisibilityMode(VisibilityMode visibilityMode) {
        if (this.keyRenderer == null || this.theme == null) {
            return;
        }
        this.theme.setVisibilityMode(visibilityMode);
        this.invalidateAll();
    }

    /**
     * Popup keyboards and views without a layout ignore composing text. Otherwise the label
     * painter, which must exist, updates the spacebar label.
     */
    public final void updateLabel(boolean changed, CharSequence text, boolean fade) {
        if (this.theme.isMiniKeyboard() || this.keyboard == null) {
            return;
        }
        // A changed spacebar label, with spacebar fade on and fade set, clears recent-key fades and
        // restarts the colour fade.
        if (this.labelPainter.setLabel(changed, text, fade, this) && this.theme.isSpacebarFadeEnabled() && fade) {
            this.clearRecentKeys();
            if (this.colorFadeHandler != null) {
                // Any queued message 4 is removed before a new one is sent, so only one is pending
                // at a time.
                this.colorFadeHandler.removeMessages(4);
                this.colorFadeHandler.sendMessage(this.colorFadeHandler.obtainMessage(4));
            }
        }
    }

    public final void enableTabletMode() {
        this.tabletMode = true;
    }

    public final Typeface getTypefaceNormal() {
        return this.theme.getNormalTypeface();
    }

    @Override
    public final void onKeyRelease(AItypeKey key) {
        if (key == null) {
            return;
        }
        if (!ApiLevel.isHoneycombOrLater()) {
            if (KeyCodeUtils.isClipboardKeyCode(key.keyCode) || key.label == null && KeyCodeUtils.isClipboardKeyCode(key.functionCode)) {
                this.setClipboardKeys(null);
            }
        }
        // Released keys start fading only on main keyboards with fade on, when no trail is marked
        // and no rebuild runs, and not for modifiers or space.
        if (!this.previewShowing && this.theme.isKeyFadeEnabled() && !this.theme.isMiniKeyboard() && !this.updatingKeys && !key.modifier && !KeyCodeUtils.isSpaceKey(key)) {
            AItypeKey removed = null;
            // When the queue holds 7 keys, the oldest is read before the new key is added. It then
            // gets full alpha and a redraw.
            boolean queueFull = this.recentKeys.size() == 7;
            if (queueFull) {
                removed = (AItypeKey)this.recentKeys.peek();
            }
            // A key released again while still fading restarts at full alpha instead of being
            // queued twice.
            if (this.recentKeys.contains(key)) {
                key.alpha = 255;
            } else {
                this.recentKeys.add(key);
            }
            if (removed != null) {
                removed.alpha = 255;
                this.invalidateKey(removed);
            }
        }
    }

    /**
     * Only with distinct multi-touch, and only on a change, the hint keys switch their hint flag
     * and are redrawn one by one.
     */
    public final void setHintsVisible(boolean visible) {
        if (!this.multiTouch || visible == this.hintsVisible) {
            return;
        }
        this.hintsVisible = visible;
        for (AItypeKey key : this.hintKeys) {
            key.hintVisible = visible;
            this.invalidateKey(key);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (color == 0) {
            this.recycleBitmap();
        }
    }

    @Override
    public KeyboardActionListener getFeedbackListener() {
        return this.listener;
    }

    @Override
    public boolean dismissMoreSuggestions() {
        if (this.confirmableTarget != null) {
            this.confirmableTarget.isActive();
            this.confirmableTarget = null;
            return true;
        }
        if (this.miniKeyboardPopup != null && this.miniKeyboardPopup.isShowing()) {
            this.dismissMiniKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Resetting the offsets and the pointer id stops onTouchEvent2 from sending moves into the
     * popup.
     */
    private void dismissMiniKeyboard() {
        if (!this.isMiniKeyboardShown()) {
            return;
        }
        this.setBlurred(false);
        this.miniKeyboardView.recycleAll();
        this.miniKeyboardPopup.dismiss();
        this.popupOffsetX = 0;
        this.popupOffsetY = 0;
        this.popupPointerId = -1;
    }

    /**
     * Each key in the layout's punctuation list is redrawn on its own.
     */
    public final void invalidatePunctuationKeys() {
        if (this.keyboard == null) {
            return;
        }
        List list = this.keyboard.getPunctuationList();
        if (list == null) {
            return;
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            this.invalidateKey((AItypeKey)iterator.next());
        }
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * The next preview or popup recomputes its window origin, and the next pointer update attaches
     * the overlay again.
     */
    public final void resetOverlay() {
        this.keyboardWindowOrigin = null;
        this.popupWindowOrigin = null;
        GraphicKeyboardUtils.detachFromParent(this.overlay);
    }

    public final Context getContextForTheme() {
        return this.theme.getThemeContext();
    }

    public final KeyboardTheme2 getTheme() {
        return this.theme;
    }

    public final KeyboardTheme2 getKeyboardTheme() {
        return this.theme;
    }

    /**
     * Adds the overlay once to the root view, and only after this view has a size. The origin is
     * read only from Honeycomb on, so older platforms keep the origin last stored in
     * overlayOrigin.
     */
    private void attachOverlay() {
        if (this.theme.isMiniKeyboard() || this.overlay == null || this.overlay.getParent() != null) {
            return;
        }
        int width = this.getWidth();
        int height = this.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (ApiLevel.isHoneycombOrLater()) {
            this.getLocationInWindow(this.overlayOrigin);
        }
        ViewGroup viewGroup = (ViewGroup)this.getRootView();
        if (viewGroup == null) {
            Log.w("A.I.type", "Cannot find root view");
            return;
        }
        viewGroup.addView(this.overlay);
        this.overlay.setOrigin(this.overlayOrigin, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.dispatchTouch(motionEvent, false);
    }

    @Override
    public final boolean onTouchEvent2(MotionEvent motionEvent) {
        // emulateMultiTouch is the opposite of multiTouch.
        boolean emulateMultiTouch = this.multiTouch ? false : true;
        int action = MotionEventCompat.getActionMasked(motionEvent);
        int pointerCount = motionEvent.getPointerCount();
        int prevPointerCount = this.pointerCountPrev;
        this.pointerCountPrev = pointerCount;
        // Without distinct multi-touch, an event is swallowed whole when it and the previous event
        // both carry two or more pointers. Only the 1-to-2 and 2-to-1 transitions are acted on
        // below. dispatchTouch writes pointerCountPrev only for events it stops itself.
        if (emulateMultiTouch && pointerCount > 1 && prevPointerCount > 1) {
            return true;
        }
        long eventTime = motionEvent.getEventTime();
        int actionIndex = MotionEventCompat.getActionIndex(motionEvent);
        int actionPointerId = MotionEventCompat.getPointerId(motionEvent, actionIndex);
        int actionX = (int)motionEvent.getX(actionIndex);
        int actionY = (int)motionEvent.getY(actionIndex);
        // A pending key repeat stops when a second pointer comes down on a tracker that is not
        // running.
        if (this.keyRepeatHandler != null && this.keyRepeatHandler.hasPendingRepeat()) {
            PointerTracker pointerTracker = PointerTracker.getInstance(actionPointerId, this);
            if (pointerCount > 1 && !pointerTracker.isRunning()) {
                this.keyRepeatHandler.stopRepeat();
            }
        }
        if (emulateMultiTouch) {
            // Without distinct multi-touch, a second finger is emulated on the single tracker
            PointerTracker pointerTracker = PointerTracker.getInstance(0, this);
            // The second finger was lifted. The remaining finger presses again where it now is,
            // but only when that key differs from the one released when the second finger came
            // down. If this event is ACTION_UP, that press is released at once.
            if (pointerCount == 1 && prevPointerCount == 2) {
                AItypeKey key = pointerTracker.getKeyAt(actionX, actionY);
                if (this.touchKey != key) {
                    pointerTracker.onDownEvent(actionX, actionY, eventTime, this);
                    if (action == MotionEvent.ACTION_UP) {
                        pointerTracker.onUpEvent(actionX, actionY, eventTime);
                    }
                }
            } else if (pointerCount == 2 && prevPointerCount == 1) {
                pointerTracker.getLastCoordinates(this.coordsScratch);
                this.touchKey = pointerTracker.getKeyAt(this.coordsScratch[0], this.coordsScratch[1]);
                pointerTracker.onUpEvent(this.coordsScratch[0], this.coordsScratch[1], eventTime);
            } else if (pointerCount == 1 && prevPointerCount == 1) {
                pointerTracker.onTouchAction(action, actionX, actionY, eventTime, this);
            } else {
                Log.w("A.I.type", "Unknown touch panel behavior: pointer count is " + pointerCount + " (old " + prevPointerCount + ")");
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            for (int pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex) {
                PointerTracker pointerTracker = PointerTracker.getInstance(motionEvent.getPointerId(pointerIndex), this);
                int x;
                int y;
                MotionEvent originalEvent;
                if (this.isMiniKeyboardShown() && pointerTracker.pointerId == this.popupPointerId) {
                    x = this.toLocalX((int)motionEvent.getX(pointerIndex));
                    y = this.toLocalY((int)motionEvent.getY(pointerIndex));
                    originalEvent = null;
                } else {
                    x = (int)motionEvent.getX(pointerIndex);
                    y = (int)motionEvent.getY(pointerIndex);
                    originalEvent = motionEvent;
                }
                pointerTracker.onMoveEvent(x, y, eventTime, originalEvent);
            }
        } else {
            // Down, up and other actions go only to the tracker of the pointer that acted.
            PointerTracker.getInstance(actionPointerId, this).onTouchAction(action, actionX, actionY, eventTime, this);
        }
        return true;
    }

    /**
     * With popupOffsetX 310, a touch at x 400 maps to 90 in the popup.
     */
    public int toLocalX(int x) {
        return x - this.popupOffsetX;
    }

    public int toLocalY(int y) {
        return y - this.popupOffsetY;
    }

    @Override
    public KeyDetector getKeyboardSet() {
        return this.keyFinder;
    }

    @Override
    public PointerTrackerListener getPointerListener() {
        return this;
    }

    @Override
    public InputListener getKeyHandler() {
        return this.keyRepeatHandler;
    }

    public final void disablePopups() {
        this.popupEnabled = false;
    }

    public final void setClipboardKeys(ClipboardManager clipboardManager) {
        if (this.keyboard == null) {
            return;
        }
        List clipboardKeys = this.keyboard.updateClipboardKeys(clipboardManager);
        if (clipboardKeys != null) {
            Iterator iterator = clipboardKeys.iterator();
            while (iterator.hasNext()) {
                this.invalidateKey((AItypeKey)iterator.next());
            }
        }
    }

    @Override
    public final void onPointerMoved(PointerTracker pointerTracker) {
        this.attachOverlay();
        if (this.gesturePathDrawer != null) {
            this.gesturePathDrawer.updateFromTracker(pointerTracker);
        }
        if (this.trailDrawable != null) {
            this.trailDrawable.updateFrom(pointerTracker);
            this.invalidate(this.trailDrawable.getTouchBounds());
        }
    }

    @Override
    public final void onGestureReset() {
        if (this.gesturePathDrawer != null) {
            this.gesturePathDrawer.hide();
        }
        if (this.trailDrawable != null) {
            this.trailDrawable.reset();
            this.invalidate(this.trailDrawable.getTouchBounds());
        }
    }

    /**
     * A single-pointer press model: down starts following a pointer, and moves and up for other
     * ids are ignored.
     */
    public final void onPointerDown(int x, int y, int pointerId) {
        this.activePointerId = pointerId;
        this.updatePressedKey(x, y, pointerId);
    }

    public final void onPointerMove(int x, int y, int pointerId) {
        if (this.activePointerId != pointerId) {
            return;
        }
        boolean hadKey = this.currentKey != null;
        this.updatePressedKey(x, y, pointerId);
        // Sliding off every key deactivates the confirm target, which on the parent keyboard
        // releases the pointer trackers' views.
        if (hadKey && this.currentKey == null && this.confirmableTarget != null) {
            this.confirmableTarget.deactivate();
        }
    }

    public final void onPointerUp(int x, int y, int pointerId) {
        if (this.currentKey == null) {
            return;
        }
        if (this.activePointerId != pointerId) {
            return;
        }
        // The key is released before its code is sent. Code -3 commits the key's text, -12 sends
        // nothing, and any other code is sent with an empty character array and the touch point.
        this.releaseKey(this.currentKey);
        int keyCode = this.currentKey.keyCode;
        if (this.listener != null) {
            if (keyCode == -3) {
                this.listener.onTextCommitted(this.currentKey.getText());
            } else if (keyCode != -12) {
                this.listener.onTextInput(keyCode, new char[0], x, y);
            }
        }
        this.currentKey = null;
    }

    /**
     * Nothing happens when the finger stays on the same key. Otherwise the old key is released and
     * the new one pressed, each redrawn, and a null new key only releases the old one.
     */
    private void updatePressedKey(int x, int y, int pointerId) {
        if (this.activePointerId != pointerId) {
            return;
        }
        AItypeKey previousKey = this.currentKey;
        AItypeKey newKey = this.keyFinder.getKeyAt(x, y);
        if (newKey == previousKey) {
            return;
        }
        this.currentKey = newKey;
        this.invalidateKey(this.currentKey);
        if (previousKey != null) {
            this.releaseKey(previousKey);
        }
        if (newKey != null) {
            newKey.onPressed();
            this.invalidateKey(newKey);
        }
    }

    private void releaseKey(AItypeKey key) {
        key.release();
        this.invalidateKey(key);
    }

    public final boolean isMiniKeyboardShown() {
        return this.miniKeyboardView != null && this.miniKeyboardView.isShown();
    }

    /**
     * Always unblurs, and returns true only when a showing popup keyboard was closed.
     */
    @Override
    public final boolean isActive() {
        boolean wasShown = false;
        this.setBlurred(false);
        if (this.isMiniKeyboardShown()) {
            this.dismissMiniKeyboard();
            wasShown = true;
        }
        return wasShown;
    }

    @Override
    public final void deactivate() {
        PointerTracker.releaseViews();
    }

    /**
     * Runs setUp with the new theme. Painters built earlier by initViews keep the theme they were
     * built with.
     */
    public void setTheme(KeyboardTheme2 keyboardTheme) {
        Context context = this.getContext();
        keyboardTheme.getThemeContext();
        this.setUp(context, keyboardTheme);
    }

    /**
     * evenIfDisabled lets a disabled view still handle the event. Gesture detectors see the event
     * only when no gesture is being handled and no popup is shown. A detected fling consumes it,
     * and anything else goes to the touch filter.
     */
    public boolean dispatchTouch(MotionEvent motionEvent, boolean evenIfDisabled) {
        if (!(evenIfDisabled || this.isEnabled())) {
            return false;
        }
        int pointerCount = motionEvent.getPointerCount();
        int prevPointerCount = this.pointerCountPrev;
        // This is the same pointer-count rule as in onTouchEvent2. pointerCountPrev is written
        // here only for events that do not reach onTouchEvent2.
        if (!this.multiTouch && pointerCount > 1 && prevPointerCount > 1) {
            this.pointerCountPrev = pointerCount;
            return true;
        }
        if (!PointerTracker.isGestureHandling()) {
            this.swipeTracker.addMovement(motionEvent);
            if (!this.isMiniKeyboardShown()) {
                if (this.primaryGestureDetector != null && this.primaryGestureDetector.onTouchEvent(motionEvent) || this.gestureDetector != null && this.gestureDetector.onTouchEvent(motionEvent)) {
                    this.pointerCountPrev = pointerCount;
                    return true;
                }
            }
        }
        return this.touchFilter.onTouchEvent2(motionEvent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.listener != null) {
            this.listener.onKeyboardEvent(3);
        }
        this.trailDrawable = new TouchTrailDrawable(this.theme);
        this.keyRepeatHandler = new KeyRepeatHandler(this, this.theme);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.keyRepeatHandler != null) {
            this.keyRepeatHandler.cancelHint();
        }
        if (this.listener != null) {
            this.listener.onKeyboardEvent(4);
        }
        if (!this.theme.isMiniKeyboard() && this.miniKeyboardView != null) {
            PointerTracker.clearInstances();
        }
        this.resetState();
        this.recycleAll();
        if (this.overlay != null) {
            this.overlay.removeAllViews();
        }
        this.removeAllViews();
    }

    @Override
    public final void onSuggestionChosen(Object object) {
    }

    /**
     * Reloads the theme and redraws, recurses into the popup view, then reapplies the background.
     */
    public final void refreshAll() {
        if (this.theme != null) {
            this.theme.reload();
            this.invalidateAll();
        }
        if (this.miniKeyboardView != null) {
            this.miniKeyboardView.refreshAll();
        }
        ViewHelper.setBackground(this, this.getBackground());
    }

    /**
     * Stops the colour refresh and hint timers, restores fading keys, and closes the preview and
     * popup. It then schedules a delayed refresh, hides the gesture path and trail, and releases
     * the pointer trackers' views.
     */
    public final void resetInput() {
        if (this.colorFadeHandler != null) {
            this.colorFadeHandler.cancelRefresh();
        }
        if (this.keyRepeatHandler != null) {
            this.keyRepeatHandler.cancelHint();
        }
        this.clearRecentKeys();
        this.dismissPreview();
        this.dismissMiniKeyboard();
        this.scheduleRefreshDelayed();
        if (this.gesturePathDrawer != null) {
            this.gesturePathDrawer.hide();
        }
        if (this.trailDrawable != null) {
            this.trailDrawable.reset();
        }
        PointerTracker.releaseViews();
    }

    /**
     * Walks this view and each popup view below it, recycling back buffers and releasing preview
     * renderers.
     */
    public final void recycleAll() {
        LatinKeyboardBaseView view = this;
        do {
            if (view.backBuffer != null && !view.backBuffer.isRecycled()) {
                view.backBuffer.recycle();
                view.backBuffer = null;
            }
            if (view.previewRenderer != null) {
                view.previewRenderer.release();
            }
            if (view.miniKeyboardView == null) return;
            view = view.miniKeyboardView;
        } while (true);
    }

    /**
     * Sets the key height on this theme and on each popup view's theme, recursively, then
     * reapplies the background.
     */
    public final void setKeyHeightPx(int heightPx) {
        if (this.theme != null) {
            this.theme.setKeyHeight(heightPx);
            if (this.miniKeyboardView != null) {
                this.miniKeyboardView.setKeyHeightPx(heightPx);
            }
        }
        ViewHelper.setBackground(this, this.getBackground());
    }

    // Members the keyboard switcher (InputController) calls.

    public final void setInputMethod(LatinIME ime) {
        this.setListener(ime);
    }

    /** An inactive view takes no touches and lets go of its pointers. */
    public final void setActive(boolean active) {
        this.setEnabled(active);
        if (!active) {
            this.deactivate();
        }
    }

    public final void detach() {
        this.deactivate();
    }

    /** 1 while a key is held down, else 0. */
    public final int getViewState() {
        return this.hasActiveTouch() ? 1 : 0;
    }

    /**
     * The top row is applied in the layout's current top-row mode, then layout and a full redraw
     * are requested.
     */
    public final void setTopRowEnabled(boolean enabled) {
        if (this.keyboard != null) {
            this.keyboard.applyTopRow(enabled, this.keyboard.getTopRowMode());
            this.requestLayout();
            this.invalidateAll();
        }
    }

    /** A preview keyboard shows the keys but takes no touches and shows no popups. */
    public final void setPreviewMode(boolean preview) {
        this.setEnabled(!preview);
        this.setPreviewFlags(!preview, !preview);
    }

    /**
     * Needs the preview renderer, which exists only on main keyboards after initViews.
     */
    public final void setKeyPreviewEnabled(boolean enabled) {
        this.previewRenderer.setPreviewEnabled(enabled);
    }
}
