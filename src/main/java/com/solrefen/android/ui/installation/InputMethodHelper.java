/*
 * Process-wide singleton that finds this app's own input method among the installed ones and
 * answers whether it is the system default. initialize must run first: it creates the
 * InputMethodSwitcher whose presence marks the helper ready, and getInstance,
 * getInputMethodManager and isDefaultInputMethod throw a RuntimeException before that.
 * hasInputMethods works without initialization.
 */
package com.solrefen.android.ui.installation;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public final class InputMethodHelper {
	private static final String TAG = InputMethodHelper.class.getSimpleName();
	
	private static final InputMethodHelper instance = new InputMethodHelper();
	
	private InputMethodInfo currentInputMethod;

	private InputMethodSwitcher manager;
	

	
	private InputMethodHelper() {}
	
	public static InputMethodHelper getInstance() {
		final InputMethodHelper instance = InputMethodHelper.instance;
		instance.checkInitialized();
		return instance;
	}
	
	
	public static boolean hasInputMethods(Context context) {
		InputMethodManager imManager = (InputMethodManager) context.getSystemService("input_method");
		return !imManager.getInputMethodList().isEmpty();
	}
	
	/**
	 * Calling this again after success does nothing, because the guard below checks manager, which
	 * is set before the scan.
	 */
	public static void initialize(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context);
		
		final InputMethodHelper instance = InputMethodHelper.instance;
		if (!instance.isInitialized()) {
			instance.manager = new InputMethodSwitcher(context);

			// Init current IME
            String selfPackage = context.getPackageName();
			InputMethodManager imManager = instance.manager.inputMethodManager;
    		@SuppressWarnings("deprecation")
			List<InputMethodInfo> props = imManager.getInputMethodList();
    		for (@SuppressWarnings("deprecation")
    		InputMethodInfo prop : props) {
    			// The first installed input method whose package equals the app's package name
    			// wins; if none matches, currentInputMethod stays null.
    			if (prop.getPackageName().equals(selfPackage)) {
                    instance.currentInputMethod = prop;
                    break;
    			}
    		}
		}
	}
	
	private boolean isInitialized() {
		return this.manager != null;
	}
	
	private void checkInitialized() {
		if (!isInitialized()) {
			throw new RuntimeException(TAG + " is used before initialization");
		}
	}
	
	public final InputMethodManager getInputMethodManager() {
    	checkInitialized();
		return manager.inputMethodManager;
	}
	
	public static boolean isDefaultInputMethod(Context context) {
		InputMethodHelper imm = InputMethodHelper.getInstance();
	    
	    InputMethodInfo pufInputMethod = imm.currentInputMethod;
	    
	    boolean isDefaultInputMethod = false;
	    // With no input method of the app's own found, it cannot be the default.
	    if (pufInputMethod == null) {
	    	isDefaultInputMethod = false;
	    } else {
	    	String defaultInputMethodId = Settings.Secure.getString(
	    			context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
	
	    	// The secure setting holds the id of the current default input method; equals also
	    	// yields false when that setting is null.
	    	isDefaultInputMethod = pufInputMethod.getId().equals(defaultInputMethodId);
	    }
	    
	    return isDefaultInputMethod;
	}
}
