/*
 * Adds movement to Sprite. While moving, advance checks each enabled bounce edge, reverses
 * direction on a hit and clears that axis's canChange flag so subclasses skip random steering that
 * frame, then moves the position by velocity times direction. Once more than maxIdleMillis has
 * passed since lastUpdate, each advance also shrinks the sprite by one unit.
 */
package com.solrefen.android.livebackground;

import android.content.Context;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;

public class PhysicsSprite extends Sprite {

	/**
	 * Reset to true at the start of each moving advance, and set false for an axis that bounced.
	 */
	protected boolean canChangeXDirection, canChangeYDirection;

	/**
	 * true if sprite needs updating
	 */
	protected boolean moving;

	protected long lastYTurnMillis, lastXTurnMillis;

	/**
	 * The copy constructor does not copy this, so each copy starts with a default Motion.
	 */
	protected Motion motion = new Motion();

	protected List children = new LinkedList();

	/**
	 * Long.MAX_VALUE keeps idle shrinking off until useLongIdleTimeout sets 60 seconds.
	 */
	private long maxIdleMillis = Long.MAX_VALUE;

	protected boolean bounceOnRight, bounceOnTop, bounceOnBottom, bounceOnLeft;

	public PhysicsSprite(Context ctx) {
		super(ctx);
	}

	public PhysicsSprite(PhysicsSprite proto) {
		this(proto.context);
		// copy some properties from the prototype
		bounceOnRight = proto.bounceOnRight;
		bounceOnTop = proto.bounceOnTop;
		bounceOnBottom = proto.bounceOnBottom;
		bounceOnLeft = proto.bounceOnLeft;
		resId = proto.resId;
		rotating = proto.rotating;
		width = proto.width;
		maxIdleMillis = proto.maxIdleMillis;
		height = proto.height;
		posX = proto.posX;
		posY = proto.posY;
		if (resId != 0) {
			setResId(resId);
		} else if (proto.drawable != null) {
			setDrawable(proto.drawable);
		}
	}

	public void advance(long now, int areaWidth, int areaHeight) {

		if ((System.currentTimeMillis() - lastUpdate) > maxIdleMillis) {
			decayOffsets(1);
		}
		if (moving) {
			canChangeXDirection = true;
			canChangeYDirection = true;

			// Bounces are tested before the step, so a sprite can pass an edge by up to one step
			// before turning.
			if (bounceOnRight && motion.getDirectionX() == 1
					&& posX + width >= areaWidth) {

				lastXTurnMillis = System.currentTimeMillis();
				motion.reverseDirectionX();
				canChangeXDirection = false;
			}
			if (bounceOnLeft && motion.getDirectionX() == -1 && posX <= 0) {

				lastXTurnMillis = System.currentTimeMillis();
				motion.reverseDirectionX();
				canChangeXDirection = false;
			}
			if (bounceOnBottom && motion.getDirectionY() == 1
					&& posY + height >= areaHeight) {

				lastYTurnMillis = System.currentTimeMillis();
				motion.reverseDirectionY();
				canChangeYDirection = false;
			}
			if (bounceOnTop && motion.getDirectionY() == -1 && posY <= 0) {
				lastYTurnMillis = System.currentTimeMillis();
				motion.reverseDirectionY();
				canChangeYDirection = false;
			}

			// Example: posX 10, velocity 3 and direction -1 move posX to 7.
			posX += (motion.getVelocityX() * motion.getDirectionX());
			posY += (motion.getVelocityY() * motion.getDirectionY());

		}

	}

	public final Motion getMotion() {
		return motion;
	}

	/**
	 * Example: decay 1 on a 20 by 20 sprite gives 19 by 19 and moves posX and posY by 1.
	 */
	protected final void decayOffsets(float decay) {
		// shrinks height and width by the decay and shifts the position to match
		if (height > 0) {
			height -= decay;
			posY += decay;
		}
		if (width > 0) {
			width -= decay;
			posX += decay;

		}

	}

	public final void startMoving() {
		moving = true;

	}

	public final RectF getBounds() {
		return bounds;
	}

	@Override
	public String toString() {
		return ", canChangeYdirection=" + canChangeYDirection
				+ ", isMoving=" + moving + ", sRectangle=" + bounds + "]";
	}

	public final void useLongIdleTimeout() {
		maxIdleMillis = 60 * 1000;

	}

	public final void setMotionAxis(Axis axis, float value) {
		motion.setMaxVelocity(axis, value);

	}

	public final void setMotionAxisMin(Axis axis, float value) {
		motion.setMinVelocity(axis, value);

	}

}
