package com.solrefen.android.livebackground;

import java.util.concurrent.TimeUnit;

/**
 * Thread which updates the model state at a certain rate. This class implements
 * the terminate and pause work phases and delegates actual update work to the
 * view.
 * 
 * 
 * 
 */
public final class UpdateThread extends RenderThread {

	public UpdateThread(int frameDelay) {
		super(frameDelay, "UpdateThread");
	}

	@Override
	public final void run() {
		while (running) {

			synchronized (this) {
				// Blocks while paused. An interrupt here is swallowed and the pause is checked
				// again.
				while (paused) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			try {
				// Sleeps before each step. An interrupt during the sleep or step ends the loop.
				TimeUnit.MILLISECONDS.sleep(frameDelay);
				view.updateRedrawFlag();
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}

}
