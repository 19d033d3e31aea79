package com.android.inputmethod.latin;

import android.util.Log;

public final class MemoryCleaner {
	/**
     * Runs the garbage collector on the first call after a reset and pauses the current thread
     * for a second on each of the first two calls.
     */
	
	private int callCount = 0;
	
	private static MemoryCleaner instance = new MemoryCleaner();

	public static MemoryCleaner getInstance() {
		return instance;
	}
	
	public void resetCount() {
		callCount = 0;
	}	
	
	/**
	 * Returns true only when it slept, which is the first two calls after a reset. Later calls
	 * return false at once, and an interrupted sleep also returns false.
	 */
	public boolean tryGcAndPause() {
		if(callCount == 0) {
			System.gc();
		}
		callCount++;
		if(callCount <= 2) {
			try {
				Thread.sleep(1000);
				return true;
			} catch (InterruptedException e) {
				Log.e("A.I.type", "Sleep was interrupted.");
			}
		}
		return false;
	}
}
