/*
 * Daemon thread that repeatedly sleeps for frameDelay milliseconds, locks the view's surface
 * canvas, lets the view draw a frame and posts it. pause and unpause block and release the loop
 * through this object's monitor. stopRendering ends the loop by clearing running, releasing any
 * pause and interrupting the sleep or wait. setView must be called before start.
 */
package com.solrefen.android.livebackground;

import android.graphics.Canvas;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class RenderThread extends Thread {
    protected volatile LiveView view;
    protected final int frameDelay;
    protected volatile boolean running;
    /**
     * Guarded by this object's monitor rather than volatile; pause sets it, and unpause clears it
     * and wakes the loop.
     */
    protected boolean paused;

    public RenderThread(int frameDelay, String name) {
        super(name);
        setDaemon(true);
        this.frameDelay = frameDelay;
    }

    public final void setRunning(boolean run) {
        this.running = run;
    }

    public final void pause() {
        synchronized (this) {
            this.paused = true;
        }
    }

    public final void unpause() {
        synchronized (this) {
            // notify runs only if the thread was paused, so unpausing a running loop does nothing.
            if (this.paused) {
                this.paused = false;
                notify();
            }
        }
    }

    @Override
    public void run() {
        while (this.running) {
            Canvas c = null;
            synchronized (this) {
                // An interrupt during wait is swallowed and waiting continues while paused is
                // true; stopRendering clears paused first so that the wait ends.
                while (this.paused) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            try {
                TimeUnit.MILLISECONDS.sleep((long) this.frameDelay);
                // Frames are skipped while the surface is invalid, and the sleep still sets the
                // pace.
                if (this.view.getHolder().getSurface().isValid()) {
                    c = this.view.getHolder().lockCanvas();
                    if (c != null) {
                        this.view.drawFrame(c);
                    }
                    if (c != null) {
                        try {
                            this.view.getHolder().unlockCanvasAndPost(c);
                        } catch (Exception unlockError) {
                            Log.e("MainThread", "Fatal in unlocking surface canvas", unlockError);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the loop after unlocking any canvas that is
                // held.
                this.running = false;
                if (c != null) {
                    try {
                        this.view.getHolder().unlockCanvasAndPost(c);
                    } catch (Exception unlockError) {
                        Log.e("MainThread", "Fatal in unlocking surface canvas", unlockError);
                    }
                }
            } catch (Throwable th) {
                if (c != null) {
                    try {
                        this.view.getHolder().unlockCanvasAndPost(c);
                    } catch (Exception unlockError) {
                        Log.e("MainThread", "Fatal in unlocking surface canvas", unlockError);
                    }
                }
                // Other errors unlock the canvas and are rethrown, which ends the thread.
                throw th;
            }
        }
    }

    public final void stopRendering() {
        this.running = false;
        synchronized (this) {
            this.paused = false;
        }
        interrupt();
    }

    public final void setView(LiveView view) {
        this.view = view;
    }
}
