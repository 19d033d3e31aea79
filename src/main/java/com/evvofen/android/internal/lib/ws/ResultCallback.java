package com.evvofen.android.internal.lib.ws;

/**
 * Called on the main thread by CallbackTask, only with a non-null result.
 */
public interface ResultCallback
	{
		
	/**
	 * 
	 * @param result - the non-null result of a completed CallbackTask
	 */
		public void onResult(Object result);

	}
