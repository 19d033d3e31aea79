/*
 * Holds where one docked keyboard sits and how large it is for the current screen orientation,
 * persisting this per side and orientation in AppPreferences. The constructor loads values for the
 * current orientation, and refresh reloads them only when the orientation has changed, saving the
 * old orientation's values first. TabletKeyboard2 reads position, gravity, base size, scale and
 * the two view indexes from here, and moves or rescales the keyboard through clampPosition and
 * applyScale.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.settings.preferences.AppPreferences;

public final class KeyboardPlacement {

    private Point position = new Point();
    private DisplayMetrics metrics;

    private double scale;
    private float baseSize;
    private int wideWidth;
    private int narrowWidth;
    private int maxHeight;
    /**
     * MIN_VALUE marks "nothing loaded yet", which makes loadForMode skip saving and saveSettings
     * do nothing.
     */
    private int orientation = Integer.MIN_VALUE;

    private final int gravity;
    /**
     * Child indexes that TabletKeyboard2 uses to order the keyboard view and toolbar in its row;
     * anchorFlag is the keyboard's index and sideIndex the toolbar's.
     */
    private final int anchorFlag;
    private final int sideIndex;
    
    private final KeyboardDock side;
    private Context context;

    public KeyboardPlacement(final Context ctx, final KeyboardDock side){
        this.side = side;
        context = ctx;
        if (side == KeyboardDock.RIGHT) {
            gravity = Gravity.RIGHT;
            anchorFlag = 1;
            sideIndex = 0;
        }
        else if (side == KeyboardDock.LEFT) {
            gravity = Gravity.LEFT;
            anchorFlag = 0;
            sideIndex = 1;
        }
        else {
            gravity = Gravity.CENTER;
            anchorFlag = 1;
            sideIndex = 0;
        }

        loadForMode(GraphicKeyboardUtils.getOrientation(context));
    }

    public final void refresh(){
            final int newMode = GraphicKeyboardUtils.getOrientation(context);
            if ( newMode != orientation) {
                loadForMode(newMode);
            }
    }

    /**
     * The old orientation's values are saved before the new ones are loaded, and orientation is
     * only updated near the end, because saveSettings uses that field to build its key.
     */
    private void loadForMode(final int newMode) {
        final boolean init = orientation == Integer.MIN_VALUE;
        if ( !init ) {
            // persist the placement of the previous orientation
            saveSettings();
        }
        metrics = GraphicKeyboardUtils.getDisplayMetrics2(context);
        if (side == KeyboardDock.RIGHT || side == KeyboardDock.LEFT){
            // For a 1000-pixel-wide screen, a side dock gets narrow and wide widths of 200 and
            // 400, and the full dock 350 and 800.
            narrowWidth = (int) (metrics.widthPixels * 0.2);
            wideWidth = (int) (metrics.widthPixels* 0.4);
            maxHeight = (int) (metrics.heightPixels * 0.7);
        }
        else{
            narrowWidth = (int) (metrics.widthPixels * 0.35);
            wideWidth =  (int) (metrics.widthPixels * .8);
            maxHeight = (int) (metrics.heightPixels * 0.7);
        }


        final String key = keyFor(side, newMode);
        final String[] data = AppPreferences.getStringArrayPref(key);

        // Stored data is read in the order saveSettings writes it: x, y, base size, scale.
        if (data != null && data.length == 4) {
            position.x = Integer.parseInt(data[0]);
            position.y = Integer.parseInt(data[1]);
            baseSize = Integer.parseInt(data[2]);
            scale = Double.parseDouble(data[3]);
        } else {
            scale = newMode == Configuration.ORIENTATION_LANDSCAPE ? 1.2 : 1;
            baseSize = computeBaseSize(newMode, metrics);
            final int posX;
            final int posY;
            // Defaults put the RIGHT and FULL docks at the bottom-right corner and LEFT at the
            // bottom-left. With zero width and height, clampPosition keeps these corner
            // coordinates unchanged.
            if (side == KeyboardDock.RIGHT){
                posX = metrics.widthPixels;
                posY = metrics.heightPixels;
            }
            else if (side == KeyboardDock.LEFT){
                posX = 0;
                posY = metrics.heightPixels;
            }
            else {
                posX = metrics.widthPixels;
                posY = metrics.heightPixels;
                scale = newMode == Configuration.ORIENTATION_LANDSCAPE ? 0.4 : 0.6;
            }

            clampPosition(posX, posY, 0, 0);
        }
        orientation = newMode;
        clampValues();
    }

    /**
     * Repairs a base size under 10 or a non-positive scale, whether it was read from preferences
     * or left by earlier calls.
     */
    private void clampValues() {
        if ( baseSize < 10 ) {
            baseSize = computeBaseSize(orientation, context.getResources().getDisplayMetrics());
        }

        if ( scale <= 0 ) {
            scale = orientation == Configuration.ORIENTATION_LANDSCAPE ? .4 : .6;
        }
    }

    /**
     * For a 1080-pixel-high landscape screen this gives 1080 * 0.3 / 4.5 = 72. For a
     * 1920-pixel-high portrait screen it gives 1920 * 0.2 / 4.5 ≈ 85.3.
     */
    private static float computeBaseSize(final int orientationId, final DisplayMetrics metrics) {
        final float baseSize;
        if ( orientationId == Configuration.ORIENTATION_LANDSCAPE ){
            baseSize = (float) (( metrics.heightPixels * 0.3 ) / 4.5);
        }else{
            baseSize = (float) (( metrics.heightPixels * 0.2 ) / 4.5);
        }
        return baseSize;
    }

    /**
     * Writes "x,y,baseSize,scale", with baseSize truncated to an int, under the key for the
     * current side and orientation.
     */
    public final void saveSettings() {
        if (orientation == Integer.MIN_VALUE) return;
        clampValues();
        final StringBuilder sb = new StringBuilder();
        final String comma = ",";
        sb.append(Integer.toString(position.x)).append(comma);
        sb.append(Integer.toString(position.y)).append(comma);
        sb.append(Integer.toString((int) baseSize)).append(comma);
        sb.append(Double.toString(scale));
        AppPreferences.setStringPref(keyFor(side, orientation), sb.toString());
    }

    /**
     * Builds the label plus "_L" when the mode is 2, the value of
     * Configuration.ORIENTATION_LANDSCAPE, and plus "_P" otherwise.
     */
    private static String keyFor(final KeyboardDock side, final int newMode) {
        final String sideName = side.getLabel();
        return newMode == 2 ? new StringBuilder(String.valueOf(sideName)).append("_L").toString() : new StringBuilder(String.valueOf(sideName)).append("_P").toString();
    }

    public final boolean isRightAligned(){
        return side == KeyboardDock.RIGHT || side == KeyboardDock.FULL;
    }

    public final int getSideIndex(){
        return sideIndex;
    }

    public final int getAnchorFlag(){
        return anchorFlag;
    }

    public final boolean isNotFull(){
        return side != KeyboardDock.FULL;
    }

    public final int getBaseSize(){
        return (int) baseSize;
    }

    public final int getGravity(){
        return gravity;
    }

    public final double getScale(){
        return scale;
    }

    public final boolean isLeft(){
        return side == KeyboardDock.LEFT;
    }

    /**
     * w and h are the window size, so the right and bottom edges stay on screen. An x at or past
     * the screen width is moved to width - w, and a y whose bottom edge passes the screen height
     * is moved to height - h.
     */
    public final void clampPosition(final int x, final int y, final int w, final int h) {
        final int absX;
        if (x >= metrics.widthPixels) absX = metrics.widthPixels - w;
        else if (x < 0) absX = 0;
        else absX = x;

        final int absY;
        if (y+h > metrics.heightPixels) absY = metrics.heightPixels - h;
        else if (y < 0) absY = 0;
        else absY = y;

        this.position.x = absX;
        this.position.y = absY;
    }

    public final KeyboardDock getSide(){
        return side;
    }

    public final int getMaxHeight(){
        return maxHeight;
    }

    public final int getWideWidth(){
        return wideWidth;
    }

    public final int getNarrowWidth(){
        return narrowWidth;
    }

    public final int getX() {
        return position.x;
    }

    /**
     * Window offset measured from the bottom of the screen. For example, a screen height of 1920
     * and y of 1500 give -420.
     */
    public final int getYFromBottom(){
        return -metrics.heightPixels + position.y;
    }

    public final int getY() {
        return position.y;
    }

    /**
     * Base size only changes when the result stays above 10; 72 scaled by 0.1 is 7.2, so it stays
     * 72. The keyboard is rescaled with the base size either way, and its resulting factor becomes
     * the stored scale.
     */
    public final void applyScale(final double color, final double scaleAdjustX, final TabletKeyboard mainKeyboard) {
        if (this.baseSize * scaleAdjustX > 10) {
            this.baseSize = (float) (this.baseSize * scaleAdjustX);
        }
        mainKeyboard.rescaleKeys(color, (int) baseSize);
        scale = mainKeyboard.getScaleFactor();
    }

    public final boolean isNotLeft(){
        return side != KeyboardDock.LEFT;
    }

}
