/*
 * Animated keyboard background made of two ParticleField layers drawn on either side of the
 * keyboard image. initialize starts the sensor helper and builds both layers with the base class's
 * identifier and shared random source. resizeFrame passes the frame size to each layer.
 * renderContent clears the frame or paints the parent background, then draws layer one, the
 * keyboard bitmap and layer two. release stops the sensors and clears the layers.
 */
package com.solrefen.android.livebackground;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;

import com.solrefen.android.SensorHelper;

public class DualLayerLiveView extends LiveView implements SurfaceHolder.Callback {
    private static final String TAG = DualLayerLiveView.class.getSimpleName();
    private ParticleField[] layers;
    private Paint clearPaint;

    public DualLayerLiveView(Context context, String uniqueId, Drawable drawable) {
        super(context, uniqueId, drawable);
    }

    @Override
    protected final void initialize() {
        SensorHelper.setContext(getContext());
        SensorHelper.start();
        this.layers = new ParticleField[2];
        this.layers[0] = new ParticleField(getContext(), 70, this.layoutIdentifier, this.random);
        this.layers[1] = new ParticleField(getContext(), 90, this.layoutIdentifier, this.random);
    }

    @Override
    public final boolean resizeFrame(int w, int h) {
        // Always reports that a redraw is needed after resizing, and the base class stores that in
        // its redraw flag.
        for (ParticleField layer : this.layers) {
            layer.update(w, h);
        }
        return true;
    }

    @Override
    protected final void renderContent() {
        // A ColorDrawable parent background is handled by clearing the frame to transparent; the
        // Paint with the CLEAR mode is built once and reused.
        if (this.solidBackground) {
            if (this.clearPaint == null) {
                this.clearPaint = new Paint();
                this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            this.frameCanvas.drawRect(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, this.clearPaint);
        } else {
            this.background.draw(this.frameCanvas);
        }
        // the keyboard background is drawn between the two particle layers
        this.layers[0].draw(this.frameCanvas, this.paint, this.viewWidth, this.viewHeight);
        this.backgroundDrawable.draw(this.frameCanvas);
        this.layers[1].draw(this.frameCanvas, this.paint, this.viewWidth, this.viewHeight);
    }

    @Override
    protected final void release() {
        if (SensorHelper.isRunning()) {
            SensorHelper.stop();
        }
        // The null check lets release run again safely when stopAndRelease calls it before each
        // initialize.
        if (this.layers != null) {
            for (ParticleField layer : this.layers) {
                layer.clear();
            }
        }
        this.layers = null;
    }
}
