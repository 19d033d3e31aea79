/*
 * Shows one docked keyboard (left, right or full) in a floating window: a vertical root layout
 * holds the side's top-row view above a horizontal row with the keyboard view and a split toolbar.
 * KeyboardPlacement supplies the position, base key size and scale. setKeyboard and show apply
 * these to the TabletKeyboard through relayout, and refreshLayout then sizes the window from the
 * measured views. show uses mainKeyboard, which only setKeyboard assigns, so setKeyboard has to
 * run first. Dragging and resizing go through moveBy, setPosition and scaleBy, and reset and
 * destroy write the placement back to preferences.
 */
package com.solrefen.tablet;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.animation.FadeAnimations;
import com.solrefen.android.emoji.EmojiPluginManager;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.keyboard.keys.ThemeInflater;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.android.inputmethod.latin.LocaleKey;
import com.android.inputmethod.latin.TopRowMode;

import java.util.Locale;

public final class TabletKeyboard2 extends FloatingWindow{

	private final KeyboardPlacement layout;
    private TabletKeyboard mainKeyboard;
    private LatinKeyboardView keyboardView;
    private final LatinIME latinIme;
    private final LinearLayout rootLayout;
    private final LinearLayout keyboardRow;
    private int keyboardMode;
    private View topView;
    /**
     * True while a fadeOut animation is applied and not yet reversed by setToolbarAnimation.
     */
    private boolean animating;
    private boolean toolbarVisible;

    private final SplitKeyboardToolbar toolbar;
    
    private LocaleKey keyboardState;

    /**
     * The toolbar is measured before the keyboard view is inflated, so that its width is known for
     * the horizontal offset given to right-aligned keyboards.
     */
    public TabletKeyboard2(final LatinIME ime, final int mode, final KeyboardDock side, final StickyDragHandler dragHandler, final TopViewProvider views ){
        super(ime);
        latinIme = ime;
        layout = new KeyboardPlacement(latinIme, side);
        initWindow();
        initTouchHandling();
        setWindowTouchable(true);
        prepareWindow();

        toolbar = (SplitKeyboardToolbar) latinIme.getLayoutInflater().inflate(
                LayoutIds.split_keyboard_toolbar, null);
        SplitKeyboardToolbar.setListener(dragHandler);
        toolbar.setConfig(layout);
        toolbar.measure(0,0);
        toolbar.setSizeListener (this);
        keyboardView = ThemeInflater.inflateKeyboardView(latinIme, mode);
        if (keyboardView != null) {
            keyboardMode = mode;
            keyboardView.setInputMethod(latinIme);
            keyboardView.refreshAll();
            final Drawable keyboardBack = keyboardView.getKeyboardBackground();
            if (keyboardBack != null) {
                keyboardView.setBackgroundDrawable(keyboardBack);
            }

            if (layout.isRightAligned()) {
                keyboardView.setHorizontalOffset(-toolbar.getMeasuredWidth());
            }

            keyboardView.setBackgroundAlpha(AppPreferences.getFloatingBackgroundOpacity());
        }

        toolbar.setKeyboardView(keyboardView);

        View toolbarRow = null;
        // Picks the top-row view that matches the dock side; each of the three sides has a case.
        switch (side){
        case LEFT:
            toolbarRow = views.getLeftView();
            break;
        case RIGHT:
            toolbarRow = views.getRightView();
            break;
        case FULL:
            toolbarRow = views.getFullView();
            break;
        }
        
        toolbarRow.setBackgroundDrawable(keyboardView.getTopRowBackground());
        topView = toolbarRow;
        
        final LinearLayout row = new LinearLayout (latinIme);
        row.setOrientation(LinearLayout.HORIZONTAL);

        // Right-aligned docks, which includes FULL, add the toolbar at index 0 and then the
        // keyboard at 1, so the toolbar sits on the left. LEFT adds the keyboard at 0 and then the
        // toolbar at 1.
        if (layout.isRightAligned()){
                    row.addView(toolbar, layout.getSideIndex());
                    row.addView(keyboardView, layout.getAnchorFlag());
        }
        else {
            row.addView(keyboardView, layout.getAnchorFlag());
            row.addView(toolbar, layout.getSideIndex());
        }
        keyboardRow = row;

        toolbar.setParentView(keyboardRow);

        rootLayout = new LinearLayout (latinIme);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundDrawable(null);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        
        // The top view is detached from any previous parent before it is added here, above the
        // keyboard row.
        rootLayout.addView(GraphicKeyboardUtils.detachFromParent(topView));
        rootLayout.addView(keyboardRow);
        setContent(rootLayout);

        // Two density-scaled pixels plus both right paddings; with density 2 and no padding this
        // gives 4.
        int xOff = (int) (2 * latinIme.getResources().getDisplayMetrics().density + (getContentRoot().getPaddingRight() + rootLayout.getPaddingRight()));
        
        keyboardView.setTopOffset(getContentRoot().getPaddingTop() + rootLayout.getPaddingTop());
        keyboardView.setRightOffset( xOff );
    }

	/**
	 * Placement is refreshed first, so that an orientation change reloads the position, base size
	 * and scale before they are applied. The window is shown at the placement's position and then
	 * resized to the keyboard plus toolbar width and the keyboard plus top-row height.
	 */
	public final void show(final View parent) {
        setToolbarVisible(latinIme.isTopRowEnabled());
        layout.refresh();
        
        //need to move back to 100% and later scale
        if (mainKeyboard.getScaleFactor() > 0.0 && 1.0 != mainKeyboard.getScaleFactor()) {
            // Relayouts by the inverse of the current factor before applying the placement scale;
            // a keyboard at 1.2 first gets 1/1.2.
            mainKeyboard.relayout(1.0 / mainKeyboard.getScaleFactor(), layout.getBaseSize(),layout.getGravity());
        }
        
        mainKeyboard.relayout(layout.getScale(), layout.getBaseSize(),layout.getGravity());
        keyboardView.resetState();
        keyboardView.refresh(true);
        refreshLayout();
        showAtPosition(parent.getApplicationWindowToken(), 0, layout.getX(), layout.getYFromBottom());

        keyboardView.measure(Integer.MAX_VALUE,Integer.MAX_VALUE);
        toolbar.measure(0,0);
        int totalWidth = keyboardView.getMeasuredWidth() + toolbar.getMeasuredWidth();
        
        int totalHeight = keyboardView.getMeasuredHeight()+getToolbarHeight();
        setWindowSize(totalWidth, totalHeight );

        setToolbarAnimation(true);
       }

    /**
     * Unless keyboardType is 3, the keyboard is taken from the split source for LEFT and RIGHT, or
     * built for FULL. Type 3 keeps the current mainKeyboard and forces it unshifted. Shift state
     * is then copied from the split keyboard, and the keyboard is relaid out to the placement
     * scale and base size before being given to the view.
     */
    public final void setKeyboard(final LocaleKey currentKeyboard, final TabletKeyboard split, final int keyboardType, final boolean popup, final Locale creatorLocale, final EmojiPluginManager dynKb, final EditorInfo attribute) {
        Resources resources;
        final double s = layout.getScale();
        final int k = layout.getBaseSize();
        keyboardState = currentKeyboard;
        if (keyboardType != 3) {
            if ( layout.getSide() == KeyboardDock.LEFT) {
                mainKeyboard = split.getLeftKeyboard();
            }
            else if (layout.getSide() == KeyboardDock.RIGHT) {
                mainKeyboard = split.getRightKeyboard();
            }
            else if (layout.getSide() == KeyboardDock.FULL) {
                if (split.isEmojiKeyboard()){
                    // For an emoji split, a keyboard from the plugin manager is preferred. A new
                    // one is only built when the manager returns null and there is no current
                    // keyboard.
                    final TabletKeyboard dynKeyboard = dynKb.createKeyboardForKey(latinIme, keyboardView, -150);
                    if (dynKeyboard != null){
                        mainKeyboard = dynKeyboard;
                    }
                    else if (null == mainKeyboard){
                        resources = latinIme.getResources();
                        Configuration configuration = resources.getConfiguration();
                        Locale locale = configuration.locale;
                        // The resources' locale is switched to creatorLocale just while the
                        // TabletKeyboard is built and is restored right after, so the keyboard
                        // loads its resources in that locale.
                        configuration.locale = creatorLocale;
                        resources.updateConfiguration(configuration, null);
                        
                        mainKeyboard = new TabletKeyboard(latinIme, split.getModeId(), creatorLocale, false, keyboardView.getTheme(), (byte) 0);
                        configuration.locale = locale;
                        resources.updateConfiguration(configuration, null);
                    }
                }
                else{
                    resources = latinIme.getResources();
                    Configuration configuration = resources.getConfiguration();
                    Locale locale = configuration.locale;
                    configuration.locale = creatorLocale;
                    resources.updateConfiguration(configuration, null);
                    
                    mainKeyboard = new TabletKeyboard(latinIme, split.getModeId(), creatorLocale, false, keyboardView.getTheme(), (byte) 0);
                    configuration.locale = locale;
                    resources.updateConfiguration(configuration, null);
                }
            }
        }
        mainKeyboard.setSplit(split.isSplitMode());
        mainKeyboard.resetKeys();
        mainKeyboard.setImeOptions(latinIme.getResources(), keyboardType, attribute);
        mainKeyboard.applyTheme(split.getSubtypeInfo(), keyboardType);

        mainKeyboard.setShiftMode(true, popup, keyboardType);
        mainKeyboard.setShiftLongPressed(split.isShiftLongPressed());
        mainKeyboard.setShifted(split.isShifted());
        mainKeyboard.setShiftLocked(split.isShiftLocked());

        if (3 == keyboardType){
            mainKeyboard.setShifted(false);
        }

        // When the scale already matches, only the key height is brought in line with the base
        // size.
        if (s != mainKeyboard.getScaleFactor()) {
            mainKeyboard.relayout(1.0 / mainKeyboard.getScaleFactor(), k,layout.getGravity());
            mainKeyboard.relayout(s, k,layout.getGravity());
        }
        else if (mainKeyboard.getKeyHeight() != k){
        	mainKeyboard.relayoutWithHeight(k);
        }
        keyboardView.setKeyboard(mainKeyboard);
        refreshLayout();
    }
    
    /**
     * A toolbar snapshot left from a resize is removed before measuring. The window size is then
     * applied to the live window if it is showing, or stored as width and height for the next
     * show.
     */
    private void refreshLayout() {
        if (toolbar.isSnapshotShown()){
            toolbar.removeSnapshot();
            keyboardView.refresh(true);
        }

        toolbar.measure(0,0);
        keyboardView.measure(Integer.MAX_VALUE,Integer.MAX_VALUE);
        
       int totalWidth = keyboardView.getMeasuredWidth() + toolbar.getMeasuredWidth();
       int totalHeight = keyboardView.getMeasuredHeight()+getToolbarHeight();
         if (isWindowShowing()){
            setWindowSize(totalWidth, totalHeight);
         }
         else {
             setWindowWidth(totalWidth);
             setWindowHeight(totalHeight);
         }
      keyboardView.invalidate();
      topView.invalidate();

      rootLayout.forceLayout();
    }

    public final void setSuggestions(final boolean show, final TopRowMode topRowMode) {
        if (null != mainKeyboard){
            mainKeyboard.applyTopRow(show, topRowMode);
            
          keyboardView.refresh(true);
          refreshLayout();
        }
    }

    public final void setToolbarMode(final boolean suggestionsMode) {
        if (null != keyboardView){
              keyboardView.setSuggestionsMode(suggestionsMode);
        }
    }

    public final void setKeyPreviewEnabled(final boolean enabled) {
        if (null != mainKeyboard) {
            mainKeyboard.enableKeyPreview(enabled);
        }
    }

    public final void setKeyboardOption(final boolean hasOptions){
        if (null != keyboardView){
            keyboardView.setHasOptions(hasOptions);
        }
    }

      /**
       * Height of the top-row view, or 0 when the toolbar is off or the view is missing or not
       * VISIBLE; the view is re-measured on each call.
       */
      public final int getToolbarHeight () {
        int height = 0;
        if (  toolbarVisible ){
            if ( null != topView && topView.getVisibility() == View.VISIBLE){
                topView.measure(0,0);
                height = topView.getMeasuredHeight();
            }
        }

        return height;
    }


    public final void setHintEnabled(final boolean enabled) {
        keyboardView.getTheme().setHintEnabled(enabled);
    }

    public final void updateSettings(){
        if (null != keyboardView){
            keyboardView.setBackgroundAlpha(AppPreferences.getFloatingBackgroundOpacity());
        }
    }

    public final void showSuggestion(final boolean hasPrev, final CharSequence word, final boolean manual) {
        if (null != keyboardView){
            keyboardView.setComposingText(hasPrev,word, manual);
        }
    }

    public final void reset() {
        if (keyboardView != null) {
          layout.saveSettings();
          keyboardView.dismissPopups();
        }
    }

    public final int getKeyboardMode() {
        return keyboardMode;
    }

    public final LocaleKey getCurrentKeyboard(){
        return keyboardState;
    }

      /**
       * x is pulled left so that the right edge is never past the screen width. For example, x
       * 900, window 300 and screen 1000 give x 700.
       */
      public final Rect getBounds(final DisplayMetrics metrics) {
          int widgetWidth = getWindowWidth();
        int x = Math.min(layout.getX(), metrics.widthPixels - widgetWidth);
        return new Rect(x, layout.getY(), widgetWidth + x, layout.getY() + getWindowHeight());
    }

    /**
     * Offset from the keyboard's left edge to the middle of the toolbar when docked left, otherwise 0.
     */
      public final int getToolbarOffset(){
          return layout.isLeft() ? mainKeyboard.getMinWidth() + toolbar.getMeasuredWidth() / 2 : 0;
      }

      /**
       * Creates a snapshot if none is shown and returns whether that succeeded; returns true if
       * one is already shown.
       */
      public final boolean isToolbarActive() {

          return !toolbar.isSnapshotShown() ? toolbar.createSnapshot() : true;
    }

    public final void scrollToolbar(final double dx, final double dy) {
        toolbar.resizeSnapshot(dx,dy, false);

    }

    public final void scaleBy(final double color, final double scaleAdjustX) {
        layout.applyScale(color, scaleAdjustX, mainKeyboard);
        refreshLayout();
    }

    public final void moveBy(final int dx, final int dy) {
        setPosition(dx + layout.getX(), dy + layout.getY());
    }

    /**
     * The clamp height leaves out the top-row height. While the toolbar is hidden, the top view is
     * still measured and its measured height is used.
     */
    public final void setPosition(int x, int y) {

        int toolbarHeight = 0;
        if ( !toolbarVisible && topView != null)
            topView.measure(0,0);

        if (toolbarVisible)
            toolbarHeight = getToolbarHeight();
        else if (topView != null)
            toolbarHeight = topView.getMeasuredHeight();

        layout.clampPosition(x, y, getWindowWidth(), getWindowHeight()-toolbarHeight);
        updateWindow(layout.getX(), layout.getYFromBottom(), -1, -1, true);

    }

    public final boolean hasKeyboard() {
        return null != keyboardView;
    }

      /**
       * Fades the top row (when visible) and the keyboard row to a fixed partial alpha over one
       * second. Fill-after keeps that alpha until setToolbarAnimation replaces the animation. The
       * animating flag blocks restarting the fade while it is in effect.
       */
      public final void fadeOut() {
        if (rootLayout != null && !animating) {
            final AlphaAnimation anim = new AlphaAnimation(1.0f,
                    0.19607843f);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setStartOffset(0);
            anim.setDuration(1000L);
            anim.setFillAfter(true);
            if ( toolbarVisible ) {
                topView.setAnimation(anim);
            }
            keyboardRow.setAnimation(anim);
            animating = true;
            getContentRoot().invalidate();
        }
    }

    public final void hideToolbar() {
        setToolbarAnimation(false);
    }

      /**
       * hideToolbar passes false, so it only has an effect after fadeOut; show always runs it.
       * Either way it clears animating, which lets fadeOut run again.
       */
      private void setToolbarAnimation(final boolean show){
        if ( rootLayout != null &&  ( animating || show  )){
            final Animation anim = FadeAnimations.createFadeAnimation(500,0);
            if ( toolbarVisible ) {
                topView.setAnimation(anim);
            }
            keyboardRow.setAnimation(anim);
            animating = false;
            getContentRoot().invalidate();

        }
    }

    /**
     * The window is resized at once, because the top-row height is part of the window height.
     */
    public final void setToolbarVisible(final boolean visible) {
        toolbarVisible = visible;
        if (topView != null){
            if (visible){
                topView.setVisibility(View.VISIBLE);
            }else{
                topView.setVisibility(View.GONE);
            }
        }
        refreshLayout();
    }


    public final LatinKeyboardView getKeyboardView() {
        return keyboardView;
    }
    
    
    public final void attachView(final LatinKeyboardView view){
        keyboardView.setParentView(view);
    }
    
    public final void setKeyboardFlag(final boolean event){
        keyboardView.setOverlayMode(event);
    }

      /**
       * Placement is saved through reset before the view is released, and references are dropped
       * afterward. Calling methods that use keyboardView or mainKeyboard after this, such as show,
       * is not supported.
       */
      public final void destroy() {
        reset();
        if (keyboardView != null) {
            keyboardView.release();
        }
        mainKeyboard = null;
        keyboardView = null;
        topView = null;
    }
    
    @Override
    public final String toString() {
        if (layout != null && layout.getSide() != null)
            return layout.getSide().name();
        
        return super.toString();
    }

    public final void recycle() {
      if (keyboardView != null){
          keyboardView.recycleAll();
      }
    }
}
