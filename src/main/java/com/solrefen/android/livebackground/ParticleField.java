/*
 * Runs a themed field of falling particles. The constructor configures one DrawableParticle
 * prototype, makes 70 copies, sizes them and assigns speeds, then registers for tilt values when a
 * sensor exists. Each update call starts at most one idle particle per spawn interval, advances
 * the moving ones, recycles those that leave the area and steers them sideways by tilt. draw
 * renders only moving particles. Both work on a snapshot taken under the list's lock, which clear
 * also takes.
 */
package com.solrefen.android.livebackground;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.SensorHelper;
import com.solrefen.android.SensorValueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Controller class for particle fields.
 * 
 */
public final class ParticleField implements SensorValueListener {

	private final List particles;

	private final Random random;

	private long lastSpawnMillis;

	private final long spawnIntervalMillis;

	/**
	 * Last value from onAxisValue; update only acts on magnitudes above 1.
	 */
	private float tilt;

	/**
	 * Widest particle width seen so far; starting at 1 keeps the speed formulas from dividing by
	 * zero.
	 */
	private int maxExtent = 1;

	/**
	 * True in landscape, where tilt steering is turned off.
	 */
	private boolean reducedMotion;

	private final Context context;

	public ParticleField(final Context ctx, long spawnIntervalMillis,
			String theme, final Random random) {
		reducedMotion = GraphicKeyboardUtils.isLandscape(ctx);
		this.context = ctx;
		final int initialCapacity = 70;
		this.particles = new ArrayList(initialCapacity);
		this.random = random;
		this.spawnIntervalMillis = spawnIntervalMillis;
		final DrawableParticle proto = new DrawableParticle(ctx);
		proto.setRandom(random);
		proto.setXTurnInterval(200);
		proto.setYTurnInterval(200);
		proto.setSpawnSide(SpawnSide.ABOVE);
		proto.disableRandomSpeed();
		proto.setWideSizeSpread();
		proto.setRandomizeX(true);
		proto.enableSizeAnimation();
		proto.useLongIdleTimeout();
		proto.setMotionAxis(Axis.AXIS_X, 70);
		proto.setMotionAxis(Axis.AXIS_Y, 100);
		proto.setMotionAxisMin(Axis.AXIS_Y, 1);
		proto.setMotionAxisMin(Axis.AXIS_X, 1);
		proto.setSizeMode(SizeMode.RANDOM);
		proto.resetMinSize();
		// The themes differ in drawable set and rotation: the 2012 set repeats two drawables to
		// weight them and does not rotate.
		if ("2012".equals(theme)) {
			Drawable[] drawables = new Drawable[] {
					ctx.getResources().getDrawable(DrawableIds.particle2012Primary),
					ctx.getResources().getDrawable(DrawableIds.particle2012Primary),
					ctx.getResources().getDrawable(DrawableIds.particle2012Primary),
					ctx.getResources().getDrawable(DrawableIds.particle2012Primary),
					ctx.getResources().getDrawable(DrawableIds.particle2012Secondary),
					ctx.getResources().getDrawable(DrawableIds.particle2012Tertiary),
					ctx.getResources().getDrawable(DrawableIds.particle2012Quaternary),
					ctx.getResources().getDrawable(DrawableIds.particle2012Quaternary),
					ctx.getResources().getDrawable(DrawableIds.particle2012Quaternary) };

			proto.setDrawables(drawables);
			proto.setRandomInitialSpeed(false);
			proto.setRotating(false);
		} else {
			Drawable[] drawables = new Drawable[] {
					ctx.getResources().getDrawable(DrawableIds.defaultParticlePrimary),
					ctx.getResources().getDrawable(DrawableIds.defaultParticleSecondary),
					ctx.getResources().getDrawable(DrawableIds.defaultParticleTertiary),
					ctx.getResources().getDrawable(DrawableIds.defaultParticleQuaternary) };

			proto.setDrawables(drawables);
			proto.setRandomInitialSpeed(true);
			proto.setRotating(true);
		}
		for (int i = 0; i < initialCapacity; i++) {
			final DrawableParticle particle = proto.copy();
			// Grows each copy, since INFLATE never lets the height fall below its current value.
			particle.applySizeMode(SizeMode.INFLATE, 1.5f, random, true);
			if (particle.getWidth() > maxExtent)
				maxExtent = particle.getWidth();
			particles.add(particle);
		}
		// Sizing every copy first means each initial Y speed uses the final maxExtent.
		for (int i = 0; i < initialCapacity; i++) {
			resetParticle((DrawableParticle) particles.get(i));
		}
		if (SensorHelper.isSensorAvailable()) {
			SensorHelper.addListener(this);
		}
	}

	public final void draw(final Canvas canvas, final Paint drawPaint,
			final int startX, final int startY) {

		// copy list
		final ArrayList copy = snapshotParticles();
		for (int i = 0; i < copy.size(); i++) {
			final DrawableParticle next = (DrawableParticle) copy.get(i);
			if (next == null || !next.moving) {
				continue;
			}
			next.drawSprite(canvas, 0L, startX, startY, drawPaint);
		}

	}

	/**
	 * Copying under the lock lets drawing and updating iterate without holding it, so a clear from
	 * elsewhere does not disturb an iteration in progress.
	 */
	private ArrayList snapshotParticles() {
		ArrayList copy;
		synchronized (particles) {
			copy = new ArrayList(particles);
		}
		return copy;
	}

	public final void update(final int canvasWidth, final int canvasHeight) {
		final ArrayList copy = snapshotParticles();

		final long now = System.currentTimeMillis();
		for (int i = 0; i < copy.size(); i++) {
			final DrawableParticle next = (DrawableParticle) copy.get(i);
			if (next == null) {
				continue;
			}
			if (!next.moving) {
				// lastSpawnMillis starts at 0, so the first idle particle starts at once; after
				// that one starts per interval and the rest wait.
				if (now < lastSpawnMillis) {
					continue;
				}
				next.startMoving();
				lastSpawnMillis = now + spawnIntervalMillis;
			}

			next.advance(now, canvasWidth, canvasHeight);

			final RectF particleBounds = next.getBounds();
			boolean reset = false;
			// There is no test for the top edge, so particles spawned above the area are kept
			// while they fall in.
			if (particleBounds.top > canvasHeight) {
				reset = true;
			} else if (particleBounds.right < 0) {
				reset = true;
			} else if (particleBounds.left > canvasWidth) {
				reset = true;
			}
			if (reset) {
				next.resetMinSize();

				next.reset(canvasWidth, canvasHeight, random);
				resetParticle(next);
			} else if (!reducedMotion && next.moving
					&& (tilt > 1.0f || tilt < -1.0f)) {
				final float xVector = tilt;
				int heightStat = maxExtent;
				if (xVector > 0) {
					// x motion is negative
					next.getMotion().setDirectionX(-1);
				} else {
					// x motion is positive
					next.getMotion().setDirectionX(1);
				}
				// Random X jitter is turned off so advance does not overwrite the tilt speed.
				next.setRandomizeX(false);
				next.setXTurnInterval(60000L);
				next
						.setYTurnInterval(60000L);
				float heightAsFloat = Math.abs(xVector);
				// Example: tilt 2, height 20 and maxExtent 40 give 2 * 400 / 40 * 0.25 = 5, within
				// the X maximum of 20 set in resetParticle.
				next.getMotion().setVelocityX(
						(heightAsFloat
								* (next.getHeight() * next.getHeight()) / heightStat)
								* .25f);

			}
		}

	}

	/**
	 * Reassigns speed limits and speeds; larger particles fall faster because the Y speed grows
	 * with the square of the height.
	 */
	private void resetParticle(DrawableParticle next) {
		if (next.getWidth() > maxExtent) {
			maxExtent = next.getWidth();
		}
		next.setMotionAxisMin(Axis.AXIS_Y, 3);
		next.setMotionAxisMin(Axis.AXIS_X, 2);

		next.setMotionAxis(Axis.AXIS_X, 20);
		next.setMotionAxis(Axis.AXIS_Y, 100);
		final float mem = 1f;
		float heightAsFloat = (float) next.getHeight();
		// Example: height 20 and maxExtent 40 give 400 / 40 * 0.5 = 5; results are clamped to 3 to
		// 100.
		next.getMotion().setVelocityY(
				(mem * (heightAsFloat * heightAsFloat) / maxExtent) * .5f);
		// apply random x motion
		if (random.nextBoolean()) {
			next.setRandomizeX(false);
			next.getMotion().setVelocityX(random.nextFloat() * 10);
			if (random.nextBoolean())
				next.getMotion().reverseDirectionX();
			next
					.setXTurnInterval(60000L);
			next
					.setYTurnInterval(60000L);
		} else {
			next.getMotion().setVelocityX(1);
			next.setRandomizeX(true);
			next.setXTurnInterval(200);
			next.setYTurnInterval(200);
		}
	}

	@Override
	public final void onAxisValue(final float xVector) {
		// Only stores the value; it takes effect on the next update.
		this.tilt = xVector;
	}

	public final void clear() {
		synchronized (particles) {
			particles.clear();
		}
	}

}
