/*
 * Toolbar beside a split keyboard whose handles drag or resize it. Pressing the resize handle
 * swaps the live keyboard view in parentView for an ImageView showing a bitmap of it. Each move
 * rescales that bitmap from the unscaled capture within the limits in config, resizes the window
 * through sizeListener and sends a resize update; release sends the final width and height ratios.
 * The drag handles forward moves through TabletMessages to the static listener, which every
 * instance shares. setConfig, setKeyboardView and setParentView supply fields that the touch code
 * uses without null checks.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ViewIds;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.MemoryCleaner;

public class SplitKeyboardToolbar extends LinearLayout {

    LatinKeyboardBaseView keyboardView;
    KeyboardPlacement config;

    private ViewGroup parentView;
    /**
     * Last scale factors applied by scaleSnapshot, relative to the unscaled capture.
     */
    private float scaleX;
    private float scaleY;

    ImageView snapshotView;
    /**
     * Size of the unscaled capture, used as the base for every scale factor and ratio.
     */
    int snapshotWidth, snapshotHeight;
    /**
     * Unscaled keyboard image that each resize draws from, so moves never rescale an already
     * resampled bitmap.
     */
    private Bitmap snapshotBitmap;

    private TabletKeyboard2 sizeListener;
    /**
     * Size of the shown image. updateSize sets it, and the end of resizeSnapshot overwrites it.
     */
    private int currentWidth, currentHeight;
    /**
     * True while snapshotView stands in for keyboardView inside parentView.
     */
    boolean snapshotShown;
    /**
     * Raw screen coordinates of the previous resize-handle event, so each move yields only the
     * change since the last one.
     */
    float[] lastTouch = new float[2];
    /**
     * Static, so one handler receives messages from every toolbar instance.
     */
    static StickyDragHandler listener;

    public SplitKeyboardToolbar(final Context context) {
        super(context);
    }

    public SplitKeyboardToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A press records the start point and puts the snapshot in place. If capture fails,
        // snapshotShown stays false, and later moves and the release do nothing.
        findViewById(ViewIds.resizeHandle).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(DrawableIds.handlePressed);
                    lastTouch[0] = event.getRawX();
                    lastTouch[1] = event.getRawY();
                    snapshotShown = createSnapshot();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundDrawable(null);
                    if (snapshotShown) {
                        // The drawing cache is not needed once the capture exists, because
                        // resizing continues from snapshotBitmap.
                        keyboardView.destroyDrawingCache();
                        keyboardView.setDrawingCacheEnabled(false);
                        // Ratios of the shown image to the unscaled capture; for example, an image
                        // scaled from 400 to 500 px wide gives a width ratio of 1.25.
                        double widthRatio = snapshotView.getBackground().getIntrinsicWidth()*1.0 / snapshotWidth * 1.0;
                        double heightRatio = snapshotView.getBackground().getIntrinsicHeight() * 1.0 / snapshotHeight * 1.0;

                        TabletMessages.sendResizeFinal(listener, config.getSide(), widthRatio, heightRatio);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (snapshotShown) {
                        // Each difference is previous minus current, so moving up or left gives
                        // positive values that grow the image. On the LEFT side x is negated, so
                        // dragging right grows it instead.
                        double xCoord = lastTouch[0] - event.getRawX();
                        double yCoord = lastTouch[1] - event.getRawY();
                        resizeSnapshot(config.getSide() == KeyboardDock.LEFT ? xCoord * -1 : xCoord, yCoord, true);
                        lastTouch[0] = event.getRawX();
                        lastTouch[1] = event.getRawY();
                    }
                }
                // Consuming the event keeps the MOVE and UP events of the gesture coming to this
                // handle.
                return true;
            }
        });

        findViewById(ViewIds.optionalDragHandle).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(DrawableIds.handlePressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundDrawable(null);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The true flag marks the optional handle. The point sent has x at half the
                    // toolbar width and y at the handle's top plus getVerticalOffset minus half
                    // the handle's height.
                    TabletMessages.sendTouchMessage(listener, config.getSide(), event, true,
                            getWidth() / 2,
                            (int) (v.getTop() + getVerticalOffset() - v.getHeight() / 2));
                }
                return false;
            }
        });
        findViewById(ViewIds.dragHandle).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(DrawableIds.handlePressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundDrawable(null);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    TabletMessages.sendTouchMessage(listener, config.getSide(), event, false,
                            getWidth() / 2,
                            (int) (v.getTop() + getVerticalOffset() - v.getHeight() / 2));
                }
                return false;
            }
        });

        // Any touch on the toolbar restarts the sticky timer. Returning false leaves the event for
        // normal handling.
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.restartStickyTimer();
                }
                return false;
            }
        });
    }

    public static void setListener(StickyDragHandler listener) {
        SplitKeyboardToolbar.listener = listener;
    }

    public final void setConfig(KeyboardPlacement config) {
        this.config = config;
        // The optional drag handle is hidden when isNotFull() is false, and nothing here makes it
        // visible again for a later config.
        if (!this.config.isNotFull()) {
            findViewById(ViewIds.optionalDragHandle).setVisibility(View.GONE);
        }
    }

    public final void setKeyboardView(LatinKeyboardBaseView keyboardView) {
        this.keyboardView = keyboardView;
        if (keyboardView.getTheme().getPanelBackground() != null) {
            setBackgroundDrawable(keyboardView.getTheme().getPanelBackground());
        } else {
            setBackgroundColor(Color.BLACK);
        }
    }

    public final void setParentView(LinearLayout parentView) {
        this.parentView = parentView;
    }

    public final void setSizeListener(TabletKeyboard2 sizeListener) {
        this.sizeListener = sizeListener;
    }

    final float getVerticalOffset() {
        // Toolbar height reported by sizeListener, or 0 before one is set. It is added to window
        // heights and to drag touch points.
        return sizeListener == null ? 0 : sizeListener.getToolbarHeight();
    }

    final boolean createSnapshot() {
        // Returns early so a second press does not capture the view that has already been
        // replaced.
        if (snapshotShown) {
            return true;
        }
        MemoryCleaner.getInstance().resetCount();
        keyboardView.setDrawingCacheEnabled(true);
        // Rendering the keyboard view into its drawing cache supplies the pixels for the snapshot.
        keyboardView.buildDrawingCache(true);
		Bitmap drawingCache = new BitmapDrawable(keyboardView.getDrawingCache(true)).getBitmap();

        // retries only while freeing memory after an OutOfMemoryError reports success
        boolean doItOnce = true;
        // At most five attempts. A null drawing cache, or a cleanup that reports failure, ends the
        // loop after one pass and returns false.
        for (int i = 0; i < 5 && doItOnce; i++) {
            doItOnce = false;
            if (drawingCache != null) {
                try {
                    if (snapshotView != null) {
                        // Any view and bitmap from a previous snapshot are detached and recycled
                        // first, so only one capture holds memory.
                        GraphicKeyboardUtils.detachFromParent(snapshotView);
                        snapshotView = null;
                    }
                    if (snapshotBitmap != null) {
                        snapshotBitmap.recycle();
                        snapshotBitmap = null;
                    }
                    snapshotView = new ImageView(getContext());
                    snapshotView.setId(55555);

                    snapshotBitmap = Bitmap.createBitmap(drawingCache);

                    snapshotWidth = drawingCache.getWidth();
                    snapshotHeight = drawingCache.getHeight();
                    BitmapDrawable combinedImage = new BitmapDrawable(snapshotBitmap);
                    combinedImage.setTargetDensity(getResources().getDisplayMetrics());
                    combinedImage.setAntiAlias(true);
                    combinedImage.setFilterBitmap(true);
                    snapshotView.setBackgroundDrawable(combinedImage);
                    // The keyboard view leaves parentView and the image takes its slot at
                    // config.getAnchorFlag(). removeSnapshot reverses this.
                    parentView.removeView(keyboardView);
                    parentView.addView(snapshotView, config.getAnchorFlag());
                    updateSize(combinedImage);
                    return snapshotShown = true;
                } catch (OutOfMemoryError oof) {
                    Log.e("FLOATING_VIEW_OUT_OF_MEMORY", "out of memory during resize", oof);
                    snapshotView = null;
                    if (snapshotBitmap != null) {
                        snapshotBitmap.recycle();
                    }
                    snapshotBitmap = null;
                    doItOnce = MemoryCleaner.getInstance().tryGcAndPause();
                }
            }
        }
        return false;
    }

    /**
     * With final_ true, xCoord and yCoord are pixel deltas added to the current image size.
     * Otherwise they are scale factors of the unscaled capture; for example, 1.5 on a 400 px
     * capture asks for 600 px.
     */
    final void resizeSnapshot(double xCoord, double yCoord, boolean final_) {
        if (snapshotShown) {
            // Read before scaling, so b keeps the previous image size while updateSize puts the
            // new size in currentWidth and currentHeight.
            Bitmap b = ((BitmapDrawable) snapshotView.getBackground()).getBitmap();
            if (final_) {
                final double newWidth = b.getWidth() + xCoord;
                final double newHeight = b.getHeight() + yCoord;
                if (scaleSnapshot(newWidth, newHeight)) {
                    TabletMessages.sendResizeUpdate(listener, config.getSide(),
                            currentWidth * 1.0 / snapshotWidth,
                            currentHeight * 1.0 / snapshotHeight);
                }
            } else {
                scaleSnapshot(snapshotWidth * xCoord, snapshotHeight * yCoord);
            }

            if (sizeListener != null) {
                if (config.isNotLeft()) {
                    // The window shifts by old size minus new size; for example, growing from 400
                    // to 420 px wide moves it by -20. When isNotLeft() is false, only y shifts and
                    // x stays where it is.
                    sizeListener.moveBy(b.getWidth() - currentWidth, b.getHeight() - currentHeight);
                } else {
                    sizeListener.moveBy(0, b.getHeight() - currentHeight);
                }
            }
            // Set from b, which is the image shown before this call.
            currentWidth = b.getWidth();
            currentHeight = b.getHeight();
        }
    }

    /**
     * Clamps the target size to the config limits and draws a new bitmap from snapshotBitmap.
     * Returns false when there is no capture size to scale from, which also avoids dividing by
     * zero.
     */
    private boolean scaleSnapshot(double newWidth, double newHeight) {
        if ((snapshotWidth > 0) && (snapshotHeight > 0)) {

            double scaledWidth, scaledHeight;

            // Width is held between config's narrow and wide widths. Height is held between this
            // toolbar's own height and config.getMaxHeight().
            if (newWidth <= config.getNarrowWidth()) {
                scaledWidth = config.getNarrowWidth();
            } else if (newWidth > config.getWideWidth()) {
                scaledWidth = config.getWideWidth();
            } else {
                scaledWidth = newWidth;
            }

            if (newHeight <= getHeight()) {
                scaledHeight = getHeight();
            } else if (newHeight > config.getMaxHeight()) {
                scaledHeight = config.getMaxHeight();
            } else {
                scaledHeight = newHeight;
            }

            // Factors are taken against the unscaled capture; for example, 500 px wanted from a
            // 400 px capture gives 1.25. As a result, error does not build up over many moves.
            scaleX = (float) (scaledWidth / snapshotWidth);
            scaleY = (float) (scaledHeight / snapshotHeight);

            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // Passing true for filter gives filtered sampling, which makes the scaled image
            // smoother.
            Bitmap resizedBitmap = Bitmap.createBitmap(snapshotBitmap, 0, 0, snapshotWidth, snapshotHeight, matrix, true);
            BitmapDrawable combinedImage = new BitmapDrawable(resizedBitmap);
            combinedImage.setTargetDensity(getResources().getDisplayMetrics());
            combinedImage.setAntiAlias(true);
            combinedImage.setFilterBitmap(true);
            snapshotView.setBackgroundDrawable(combinedImage);
            updateSize(combinedImage);

            return true;
        }
        return false;
    }

    private void updateSize(BitmapDrawable bitmap) {
        currentWidth = bitmap.getIntrinsicWidth();
        currentHeight = bitmap.getIntrinsicHeight();
        // Window height adds the toolbar height from sizeListener, and window width adds this
        // toolbar's measured width. For example, a 420x200 image with a 60 px wide toolbar and a
        // 40 px offset needs a 480x240 window.
        final int updatedHeight = (int) (bitmap.getIntrinsicHeight() + getVerticalOffset());
        final int updatedWidth = bitmap.getIntrinsicWidth() + getMeasuredWidth();
        // The window is resized only while sizeListener reports that it is showing.
        if (sizeListener != null && sizeListener.isShowing()) {
            sizeListener.setWindowSize(updatedWidth, updatedHeight);
        }
    }

    public final boolean isSnapshotShown() {
        return snapshotShown;
    }

    public final void removeSnapshot() {
        // Puts the live keyboard back in the slot the image held and frees the capture. The flag
        // is cleared even when no snapshot was shown.
        if (snapshotShown) {
            parentView.removeView(snapshotView);
            snapshotBitmap.recycle();
            snapshotBitmap = null;
            snapshotView = null;

            parentView.addView(keyboardView, config.getAnchorFlag());
        }
        snapshotShown = false;
    }

}
