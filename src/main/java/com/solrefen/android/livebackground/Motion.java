/*
 * Holds a per-axis speed and a ±1 direction for a sprite; PhysicsSprite moves the position by
 * speed times direction each frame, and the setters clamp speeds to the configured limits.
 */
package com.solrefen.android.livebackground;

/**
 * Holds various properties and methods for implementing movement of an object.
 * 
 * 
 */
public final class Motion {

	private float velocityX = 1, velocityY = 1, maxVelocityX = 1,
			maxVelocityY = 1, minVelocityY = 0;

	/**
	 * Y starts at -1, so a fresh Motion moves up the screen until a spawn side or caller changes
	 * it.
	 */
	private int directionX = 1, directionY = -1;

	public final float getVelocityX() {
		return velocityX;
	}

	public final void setVelocityX(float velocity) {
		// Only an upper limit applies on X, so a negative velocity passes through and reverses the
		// step.
		this.velocityX = velocity > maxVelocityX ? maxVelocityX : velocity;
	}

	public final float getVelocityY() {
		return velocityY;

	}

	public final void setVelocityY(float velocity) {
		// The minimum is applied first, so if the minimum exceeds the maximum the result is the
		// maximum.
		if (velocity < minVelocityY)
			velocity = minVelocityY;
		this.velocityY = velocity > maxVelocityY ? maxVelocityY : velocity;
	}

	public final void setDirectionX(int direction) {
		this.directionX = direction;

	}

	public final int getDirectionX() {
		return directionX;
	}

	public final void setDirectionY(int direction) {
		this.directionY = direction;
	}

	public final int getDirectionY() {
		return directionY;
	}

	public final void reverseDirectionX() {
		directionX = directionX * -1;

	}

	public final void reverseDirectionY() {
		directionY = directionY * -1;

	}

	/**
	 * Changing a limit does not re-clamp the current velocity; it takes effect on the next set
	 * call.
	 */
	public final void setMaxVelocity(Axis axis, float maxVelocity) {
		if (axis == Axis.AXIS_X)
			maxVelocityX = maxVelocity;
		else if (axis == Axis.AXIS_Y)
			maxVelocityY = maxVelocity;

	}

	public final void setMinVelocity(Axis axis, float minVelocity) {
		if (axis == Axis.AXIS_X) {
		} else if (axis == Axis.AXIS_Y)
			this.minVelocityY = minVelocity;

	}
}
