/*
 * Configures a prototype particle, clones it with copy(), and gives each clone a randomly chosen
 * drawable plus randomized size, rotation speed, spawn position and velocity. Copies share the
 * prototype's Random and color filter array. resetBounds sets up a clone, either directly or
 * lazily from its first drawSprite call. advance then resizes the particle and jitters its
 * velocity each frame. reset returns it to its spawn edge at the drawable's intrinsic size and
 * stops it until the caller calls startMoving again.
 */
package com.solrefen.android.livebackground;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * A {@link PhysicsSprite} that picks its drawable from a set and can vary its
 * size, speed and spawn position.
 */
public final class DrawableParticle extends PhysicsSprite {

	/**
	 * Multiplier on the Gaussian size offset in applySizeMode; 1 by default, 1.5 after
	 * setWideSizeSpread.
	 */
	private float sizeSpread = 1;

	private SizeMode sizeMode = SizeMode.NONE;

	private long lastXFlipMillis = -1, lastYFlipMillis = -1,
			xTurnIntervalMillis = -1, yTurnIntervalMillis = -1;

	private boolean randomSpeed, randomizeX;

	/**
	 * Passed as the animateSize argument of applySizeMode, where true keeps the width proportional
	 * to the new height instead of drawing a separate width.
	 */
	private boolean sizeAnimated;

	/**
	 * False until resetBounds runs; drawSprite uses it to run resetBounds once before the first
	 * draw.
	 */
	private boolean initialized;

	/** The drawables available for rendering */
	private Drawable[] drawables;

	private boolean randomInitialSpeed;

	private boolean randomizeY;

	private Random random;

	/**
	 * Array of color filters to use when drawing an individual instance of this
	 * particle
	 */
	private int[] colorFilters;

	private int[] tintColors;

	/**
	 * Edge used by applySpawnSide on every setup or reset; null leaves the position as it is.
	 */
	private SpawnSide spawnSide;

	/**
	 * Turns on the per-frame resize in advance.
	 */
	private boolean animateSize;

	public DrawableParticle(Context context) {
		super(context);

	}

	private DrawableParticle(final DrawableParticle proto) {
		super(proto);
		lastUpdate = System.currentTimeMillis();
		randomSpeed = proto.randomSpeed;

		sizeSpread = proto.sizeSpread;
		animateSize = proto.animateSize;
		randomizeX = proto.randomizeX;
		randomInitialSpeed = proto.randomInitialSpeed;
		rotating = proto.rotating;
		randomizeY = proto.randomizeY;
		lastXFlipMillis = proto.lastXFlipMillis;
		lastYFlipMillis = proto.lastYFlipMillis;
		xTurnIntervalMillis = proto.xTurnIntervalMillis;
		yTurnIntervalMillis = proto.yTurnIntervalMillis;
		resId = proto.resId;
		sizeMode = proto.sizeMode;
		colorFilters = proto.colorFilters;
		tintColors = proto.tintColors;
		spawnSide = proto.spawnSide;
		// The shared Random must be copied before the drawable pick below, so setRandom has to be
		// called on the prototype before copy() when it holds several drawables.
		random = proto.random;
		minSize = proto.minSize;
		initialized = false;

		if (proto.drawables != null) {
			if (proto.drawables.length > 1) {
				// Uniform pick over the array, so duplicates weight the choice: a drawable that
				// fills four of nine slots is chosen with a 4 in 9 chance.
				setDrawable(proto.drawables[random
						.nextInt(proto.drawables.length)]);
			} else
				setDrawable(proto.drawables[0]);
		}
		if (posX > 0 || posY > 0) {
			// if the proto had an initial position set,
			// use it
			// and don't use spawnside or motion
			spawnSide = null;
			posX = proto.posX;
			posY = proto.posY;
		} else {
			if (motion == null)
				if (SpawnSide.INSIDE != spawnSide) {
					motion = new Motion();
				}
		}
	}

	@Override
	public final void drawSprite(Canvas cv, long now, int areaWidth, int areaHeight,
			Paint drawPaint) {
		// A particle never set up with resetBounds is set up here with the drawing area's size.
		if (!initialized) {
			resetBounds(areaWidth, areaHeight, random);
		}
		boolean filterEnabled = false;
		// apply color filter, and clear field
		if (colorFilters != null && colorFilters.length > 0) {
			// A new multiplier is picked on every draw, so a particle's color can change from
			// frame to frame.
			int fIdx = random.nextInt(colorFilters.length);
			drawPaint.setColorFilter(new LightingColorFilter(
					colorFilters[fIdx], 1));
			filterEnabled = true;
		}
		super.drawSprite(cv, now, areaWidth, areaHeight, drawPaint);
		// Clearing the filter keeps it off the shared Paint for the next sprite drawn with it.
		if (filterEnabled)
			drawPaint.setColorFilter(null);
	}

	@Override
	public final void advance(long now, int areaWidth, int areaHeight) {
		if (moving == true) {
			if (animateSize) {
				// Spread 1 here, against 1 or 1.5 at setup, keeps the per-frame size steps small.
				applySizeMode(sizeMode, 1f, random, sizeAnimated);
			}
			super.advance(now, areaWidth, areaHeight);
			// Velocity changes by a Gaussian only on axes that did not bounce this frame. X speed
			// is drawn afresh, not scaled again, so it does not wear down to zero; a negative draw
			// flips the step, e.g. -0.5 moves half a unit back. Y is scaled, and keeps its floor.
			if (canChangeXDirection && randomizeX) {
				motion.setVelocityX((float) random.nextGaussian());
			}
			if (canChangeYDirection && randomizeY) {

				motion.setVelocityY(motion.getVelocityY()
						* (float) random.nextGaussian());
			}
		}
	}

	@Override
	public final void resetBounds(int areaWidth, int areaHeight, Random random) {

		if (drawable == null) {
			throw new NullPointerException(
					"Must set object bitmaps before init");
		}
		super.resetBounds(areaWidth, areaHeight, random);
		this.random = random;
		if (randomInitialSpeed) {
			// Rotation speed is drawn from 5 to 19 inclusive.
			setRotationSpeed(random.nextInt(15) + 5);
			setRotating(true);
		}
		if (sizeMode != null) {
			applySizeMode(sizeMode, sizeSpread, random, sizeAnimated);
		}
		applySpawnSide(areaWidth, areaHeight);
		if (moving && randomSpeed) {
			// X speed falls in [0, 3) and Y speed in 1 to 10, both then clamped by the Motion
			// limits.
			motion.setVelocityX(random.nextFloat() * 3f);
			motion.setVelocityY(random.nextInt(10) + 1);
		}

		initialized = true;

	}

	public final void applySizeMode(SizeMode sizeMode2, float sizeSpread2,
			Random random, boolean animateSize) {
		// Example: height 20, spread 1.5 and Gaussian 0.4 give (0.4 - 1) * 1.5 + 20 = 19.1, cast
		// to 19; the minus 1 moves the mean size down by one spread. INFLATE then raises the
		// result to at least the current height, and every mode raises it to at least minSize.
		int tempHeight = (int) (((random.nextGaussian() - 1) * sizeSpread2) + getHeight());
		tempHeight = Math.max(
				SizeMode.INFLATE.equals(sizeMode2) ? Math.max(getHeight(),
						tempHeight) : tempHeight, (int) minSize);
		// With animation the width follows the height's ratio, e.g. height 20 growing to 30 scales
		// a width of 40 to 60; the division is done in float, so a zero height does not throw.
		int tempWidth = animateSize ? (int) (((float) tempHeight / getHeight()) * getWidth())
				: (int) (((random.nextGaussian() - 1) * sizeSpread2) + getWidth());

		// The random draws above happen for every mode, including NONE, so the shared Random
		// advances by the same number of draws on each call.
		switch (sizeMode2) {
		case NONE:
			break;
		case RANDOM:
			if (random.nextBoolean()) {
				setWidth(tempWidth);
				setHeight(tempHeight);
			} else {
				// The other half mirrors the change, moving the size the opposite way.
				setWidth(2 * getWidth() - tempWidth);
				setHeight(2 * getHeight() - tempHeight);
			}
			break;
		case SHRINK:
			// SHRINK ignores the computed sizes and shrinks each side by the spread, shifting the
			// position by the same amount.
			decayOffsets(sizeSpread2);
			break;
		case INFLATE:

			setWidth(tempWidth);
			setHeight(tempHeight);

			break;
		}

	}

	/**
	 * Needs the area to be larger than the particle on the randomized axis, since nextInt throws
	 * on a bound of zero or less.
	 */
	private void applySpawnSide(int areaWidth, int areaHeight) {
		if (null != spawnSide) {
			switch (spawnSide) {
			case INSIDE:
				// INSIDE places posY between the particle height and areaHeight - 1 and leaves
				// both directions unchanged.
				posX = random.nextInt(areaWidth - getWidth());
				posY = random.nextInt(areaHeight - getHeight()) + getHeight();
				break;
			case ABOVE:
				posX = random.nextInt(areaWidth - getWidth());
				// Starts one particle height above the top and heads down, since a positive Y
				// direction increases posY.
				posY = -getHeight();
				motion.setDirectionY(1);
				break;
			case BELOW:
				posX = random.nextInt(areaWidth - getWidth());
				// Starts one particle height below the bottom and heads up.
				posY = getHeight() + areaHeight;
				motion.setDirectionY(-1);
				break;
			case RIGHT:
				// RIGHT and LEFT start one particle width outside their edge and point the X
				// direction back toward the area.
				posX = getWidth() + areaWidth;
				posY = random.nextInt(areaHeight - getHeight()) + getHeight();
				motion.setDirectionX(-1);
				break;
			case LEFT:
				posX = -getWidth();
				posY = random.nextInt(areaHeight - getHeight()) + getHeight();
				motion.setDirectionX(1);
				break;
			}
		}
	}

	public final void setRandomizeX(boolean random) {
		this.randomizeX = random;

	}

	public final void setSizeMode(SizeMode mode) {
		this.sizeMode = mode;

	}

	public final void setRandomInitialSpeed(boolean random) {
		this.randomInitialSpeed = random;

	}

	public final void disableRandomSpeed() {
		randomSpeed = false;

	}

	public final void setWideSizeSpread() {
		this.sizeSpread = 1.5f;

	}

	public final void setSpawnSide(SpawnSide side) {
		this.spawnSide = side;

	}

	public final void setXTurnInterval(long ms) {
		this.xTurnIntervalMillis = ms;

	}

	public final void setYTurnInterval(long ms) {
		this.yTurnIntervalMillis = ms;
	}

	/**
	 * Each copy gets its own drawable picked from this prototype's set, and starts with a fresh
	 * default Motion from PhysicsSprite.
	 */
	public final DrawableParticle copy() {
		return new DrawableParticle(this);
	}

	/**
	 * animateSize enables the per-frame resize, and sizeAnimated makes the width follow the height
	 * during it.
	 */
	public final void enableSizeAnimation() {
		sizeAnimated = true;
		animateSize = true;
	}

	public final void setDrawables(Drawable[] drawables) {
		this.drawables = drawables;
	}

	public final void setRandom(Random random) {
		this.random = random;

	}

	@Override
	public final void reset(int areaWidth, int areaHeight, Random random) {
		super.reset(areaWidth, areaHeight, random);
		applySpawnSide(areaWidth, areaHeight);
		// Size returns to the drawable's intrinsic size before resizing, so repeated resets do not
		// compound earlier growth or shrinkage.
		width = drawable.getIntrinsicWidth();
		height = drawable.getIntrinsicHeight();
		applySizeMode(sizeMode, sizeSpread, random, sizeAnimated);
		// Stopping the particle leaves the restart to the caller, which in ParticleField is
		// throttled by the spawn interval.
		moving = false;
	}

}
