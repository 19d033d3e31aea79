/*
 * Holds the device InputMethodManager, taken from the context, and a reflective handle to its
 * switchToNextInputMethod(IBinder, boolean) method, looked up once when the class is loaded.
 */
package com.solrefen.android.ui.installation;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.solrefen.android.inputmethod.compat.ReflectionUtils;

import java.lang.reflect.Method;

public final class InputMethodSwitcher {
	private static final Method switchToNextMethod =  ReflectionUtils.getMethod(
	          InputMethodManager.class, "switchToNextInputMethod", IBinder.class, Boolean.TYPE);
	public final InputMethodManager inputMethodManager;

	  public InputMethodSwitcher(final Context context) {
	    inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	  }
}
