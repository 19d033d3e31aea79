/*
 * Surface view base class for an animated keyboard background. On surface creation it tears down
 * any earlier state, calls the subclass's initialize, and starts an update thread and a render
 * thread with a 30 ms delay. The render thread calls drawFrame, which allocates an offscreen
 * bitmap of the current size, calls renderContent when the redraw flag is set, and copies the
 * bitmap to the surface. setBackgroundBitmap supplies the keyboard image and the frame size, and
 * surfaceDestroyed stops both threads, recycles the frame and calls release.
 */
package com.solrefen.android.livebackground;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solrefen.android.SensorHelper;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LiveView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "LiveView";
    protected int viewWidth;
    protected int viewHeight;
    protected String layoutIdentifier;
    protected Drawable background;
    /**
     * True when the background is a ColorDrawable; then the frame bitmap is ARGB_8888 and the
     * constructor-time surface format is transparent, otherwise the frame is RGB_565.
     */
    protected boolean solidBackground;
    protected final Paint paint;
    protected final Random random;
    protected RenderThread renderThread;
    protected RenderThread updateThread;
    /**
     * Passed to the update thread's constructor; the updateSpeed XML attribute can override it.
     */
    protected int updateSpeed = 80;
    /**
     * Set from resizeFrame's result and cleared after each renderContent; content is rendered into
     * the bitmap only while this is true, otherwise the last bitmap is posted again.
     */
    private AtomicBoolean needsRedraw = new AtomicBoolean(false);
    /**
     * While true, drawFrame, updateRedrawFlag and the unpause in setBackgroundBitmap do nothing.
     */
    private AtomicBoolean surfaceActive = new AtomicBoolean(false);
    protected BitmapDrawable backgroundDrawable;
    protected Canvas frameCanvas;
    protected Bitmap frameBitmap;

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        random = new Random(System.currentTimeMillis());
        applyAttributes(attrs);
    }

    public LiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        paint = new Paint();
        random = new Random(System.currentTimeMillis());
        applyAttributes(attrs);
    }

    /**
     * The background and identifier come from arguments, and solidBackground is set before
     * applyAttributes so that the transparent surface format can be chosen there.
     */
    public LiveView(Context context, String uId, Drawable drawable) {
        super(context);
        paint = new Paint();
        random = new Random(System.currentTimeMillis());
        background = drawable;
        solidBackground = background instanceof ColorDrawable;
        layoutIdentifier = uId;
        applyAttributes(null);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            layoutIdentifier = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "layoutIdentifier");
            updateSpeed = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "updateSpeed", updateSpeed);
        }
        setTag("aitype_liveView_tag");
        paint.setAntiAlias(true);
        setClickable(false);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        setBackgroundColor(0);
        if (solidBackground) {
            holder.setFormat(PixelFormat.TRANSPARENT);
        }
        Log.i(TAG, "uniqueId=" + layoutIdentifier + ", speed=" + updateSpeed);
    }

    protected abstract void initialize();

    protected abstract boolean resizeFrame(int w, int h);

    protected abstract void renderContent();

    protected abstract void release();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The parent's background replaces whatever the constructor received, so the parent must
        // be a View; solidBackground is recomputed from it.
        background = ((View) getParent()).getBackground();
        solidBackground = this.background instanceof ColorDrawable;
        // Stopping old threads and releasing first keeps a repeated surfaceCreated from leaving
        // earlier threads running.
        stopAndRelease();
        initialize();
        this.updateThread = new UpdateThread(updateSpeed);
        this.updateThread.setView(this);
        this.updateThread.setRunning(true);
        this.updateThread.start();
        this.renderThread = new RenderThread(30, "RenderThread");
        this.renderThread.setView(this);
        this.renderThread.setRunning(true);
        this.renderThread.start();
        this.surfaceActive.set(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopAndRelease();
    }

    public final void stopThreads() {
        if (this.renderThread != null) {
            this.renderThread.pause();
        }
        if (this.updateThread != null) {
            this.updateThread.pause();
        }
    }

    /**
     * Asks the subclass to update its content for the frame size and stores whether a redraw is
     * needed; does nothing before the first frame bitmap exists.
     */
    public final void updateRedrawFlag() {
        if (!this.surfaceActive.get() && this.frameBitmap != null) {
            this.needsRedraw.set(resizeFrame(this.frameBitmap.getWidth(), this.frameBitmap.getHeight()));
        }
    }

    public final void drawFrame(Canvas canvas) {
        if (canvas != null && !this.surfaceActive.get()) {
            // The frame bitmap is rebuilt whenever it is missing or its size differs from the size
            // last set by surfaceChanged or setBackgroundBitmap.
            if (!this.surfaceActive.get() && (this.frameBitmap == null || this.frameCanvas == null || this.frameBitmap.getWidth() != this.viewWidth || this.frameBitmap.getHeight() != this.viewHeight)) {
                // Synchronizes on a string literal, the same object used in setBackgroundBitmap,
                // so rebuilding the frame and swapping the keyboard bitmap exclude each other.
                synchronized ("lock") {
                    boolean failed = true;
                    // Zero sizes become 1 so that createBitmap gets valid dimensions; the size
                    // check below still skips drawing in that case.
                    int width = Math.max(1, this.viewWidth);
                    int height = Math.max(1, this.viewHeight);
                    int trial = 0;
                    // retry the allocation after a garbage collection if memory runs out
                    while (trial < 2 && failed) {
                        try {
                            if (this.frameBitmap != null) {
                                if (!this.frameBitmap.isRecycled()) {
                                    this.frameBitmap.recycle();
                                }
                                this.frameBitmap = null;
                            }
                            this.frameBitmap = Bitmap.createBitmap(width, height, this.solidBackground ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                            failed = false;
                        } catch (OutOfMemoryError e) {
                            System.gc();
                        }
                        trial++;
                    }
                    // If both attempts fail, frameBitmap stays null and this frame draws nothing;
                    // the next frame tries again.
                    if (this.frameBitmap != null) {
                        this.frameCanvas = new Canvas(this.frameBitmap);
                    }
                }
            }
            if (!this.surfaceActive.get() && this.viewHeight > 0 && this.viewWidth > 0 && this.frameBitmap != null) {
                // Each drawn frame also resumes the update thread, which stopThreads may have
                // paused.
                if (this.updateThread != null) {
                    this.updateThread.unpause();
                }
                if (this.needsRedraw.get()) {
                    synchronized ("lock") {
                        // Rendering needs an intact keyboard bitmap; if it is missing or recycled,
                        // the flag stays set and the previous frame is posted.
                        if (!(this.surfaceActive.get() || this.backgroundDrawable == null || this.backgroundDrawable.getBitmap().isRecycled())) {
                            try {
                                renderContent();
                            } catch (Exception e2) {
                                Log.e("aitype_liveView_tag", "Fatal in drawing thread", e2);
                            }
                            this.needsRedraw.set(false);
                        }
                    }
                }
                // The frame bitmap is posted even when nothing was re-rendered, so the surface
                // keeps showing the last content.
                canvas.drawBitmap(this.frameBitmap, 0.0f, 0.0f, null);
            }
        }
    }

    public final void setBackgroundBitmap(Bitmap keyboardBg) {
        if (keyboardBg != null && !keyboardBg.isRecycled()) {
            boolean failed = true;
            int trial = 0;
            // Up to three tries: the old keyboard bitmap is recycled, then an immutable copy of
            // the argument is wrapped; running out of memory triggers a gc and another try.
            while (trial < 3 && failed) {
                try {
                    synchronized ("lock") {
                        synchronized ("lock") {
                            if (this.backgroundDrawable != null) {
                                if (this.backgroundDrawable.getBitmap() != null) {
                                    this.backgroundDrawable.getBitmap().recycle();
                                }
                                this.backgroundDrawable = null;
                            }
                        }
                        // A copy is stored, so the caller keeps ownership of keyboardBg.
                        this.backgroundDrawable = new BitmapDrawable(getResources(), keyboardBg.copy(keyboardBg.getConfig(), false));
                        this.backgroundDrawable.setBounds(0, 0, keyboardBg.getWidth(), keyboardBg.getHeight());
                        failed = false;
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                trial++;
            }
            // The frame size follows the keyboard image even if every copy attempt failed.
            this.viewHeight = keyboardBg.getHeight();
            this.viewWidth = keyboardBg.getWidth();
        }
        // Resumes rendering once there is a keyboard bitmap; with a null or recycled argument it
        // still resumes if an earlier bitmap is kept.
        if (!this.surfaceActive.get() && this.renderThread != null && this.backgroundDrawable != null) {
            this.renderThread.unpause();
        }
    }

    public final void stopAndRelease() {
        if (SensorHelper.isRunning()) {
            SensorHelper.stop();
        }
        // Both threads are joined before the frame bitmap is recycled, so the render thread is not
        // drawing into it at that moment.
        joinThread(this.updateThread);
        joinThread(this.renderThread);
        if (this.frameBitmap != null) {
            this.frameBitmap.recycle();
        }
        this.frameBitmap = null;
        this.frameCanvas = null;
        release();
    }

    // stops the thread and waits for it to end, sleeping briefly after a failed attempt
    private static void joinThread(RenderThread threadObj) {
        if (threadObj != null) {
            boolean retry = true;
            while (retry) {
                try {
                    threadObj.stopRendering();
                    threadObj.setRunning(false);
                    // stopRendering clears any pause and interrupts the thread, so a waiting or
                    // sleeping loop can end before join returns.
                    threadObj.join();
                    retry = false;
                    threadObj = null;
                    continue;
                } catch (Exception e) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only records the size; the frame bitmap is rebuilt to match on the next drawFrame.
        this.viewHeight = height;
        this.viewWidth = width;
    }
}
