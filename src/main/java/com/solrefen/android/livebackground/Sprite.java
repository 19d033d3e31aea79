/*
 * Image drawn into a rectangle at its position and size, optionally rotated about its centre.
 * setResId or setDrawable must be called before drawSprite, because drawing uses the bitmap taken
 * from the drawable, which must be a BitmapDrawable. Width and height come from the drawable's
 * intrinsic size only while they are still zero; setWidth and setHeight set them with a floor of
 * minSize.
 */
package com.solrefen.android.livebackground;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class Sprite {
    protected Context context;
    protected long lastUpdate;
    protected RectF bounds;
    protected float posX = 0.0f;
    protected float posY = 0.0f;
    protected float width;
    protected float height;
    protected int resId;
    protected Drawable drawable;
    private Bitmap bitmap;
    protected boolean rotating;
    private float rotationSpeed = 5.0f;
    private float angle;
    private boolean active;
    protected int minSize = 5;
    private boolean spinning;

    public Sprite(Context context) {
        this.context = context;
        this.lastUpdate = System.currentTimeMillis();
        this.bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Puts the bounds at the origin with the current size; the arguments are not read in this
     * class.
     */
    public void resetBounds(int w, int h, Random random) {
        this.bounds.top = 0.0f;
        this.bounds.bottom = this.height;
        this.bounds.left = 0.0f;
        this.bounds.right = this.width;
    }

    public final void setResId(int resId) {
        this.resId = resId;
        this.drawable = this.context.getResources().getDrawable(resId);
        setDrawable(this.drawable);
    }

    public final void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // A size already set by setWidth or setHeight before the drawable arrives is kept.
        if (this.height == 0.0f) {
            this.height = this.drawable.getIntrinsicHeight();
        }
        if (this.width == 0.0f) {
            this.width = this.drawable.getIntrinsicWidth();
        }
        // A drawable that is not a BitmapDrawable throws ClassCastException here.
        this.bitmap = ((BitmapDrawable) this.drawable).getBitmap();
    }

    public final int getWidth() {
        return (int) this.width;
    }

    public final int getHeight() {
        return (int) this.height;
    }

    public final void setWidth(int width) {
        this.width = Math.max(width, this.minSize);
    }

    public final void setHeight(int height) {
        this.height = Math.max(height, this.minSize);
    }

    public final void setRotating(boolean rotating) {
        this.rotating = rotating;
        this.spinning = rotating;
    }

    public final void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    public void drawSprite(Canvas canvas, long now, int surfaceWidth, int surfaceHeight, Paint paint) {
        if (this.rotating) {
            canvas.save();
            // Rotation pivots on the sprite's centre; save and restore keep it from affecting
            // later draws on the same canvas.
            canvas.rotate(this.angle, this.posX + (this.width / 2.0f), this.posY + (this.height / 2.0f));
        }
        this.bounds.left = this.posX;
        this.bounds.top = this.posY;
        this.bounds.bottom = this.posY + this.height;
        this.bounds.right = this.posX + this.width;
        canvas.drawBitmap(this.bitmap, null, this.bounds, paint);
        if (this.rotating) {
            canvas.restore();
            // The angle advances by rotationSpeed once per draw rather than per elapsed time; now
            // and the surface size are not read here.
            if (this.spinning) {
                this.angle += this.rotationSpeed;
            }
        }
    }

    /**
     * Restarts the update clock, marks the sprite inactive and moves the bounds to the origin; the
     * size arguments are not read.
     */
    public void reset(int width, int height, Random random) {
        this.lastUpdate = System.currentTimeMillis();
        this.active = false;
        this.bounds.top = 0.0f;
        this.bounds.bottom = this.height;
        this.bounds.left = 0.0f;
        this.bounds.right = this.width;
    }

    public final void resetMinSize() {
        this.minSize = 5;
    }
}
