/*
 * Extends the language settings with the input method service and an ImeTextContext.
 * prepareTextContext asks the service's current input connection to finish composing text.
 */
package com.evvofen.android.internal.settings;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

import com.evvofen.android.internal.view.ImeTextContext;

public final class InputMethodSettings extends LanguageSettings
{
	private InputMethodService inputService;
	
	/**
	 * setView below takes an ImeTextContext, so it overloads the base setView(View) and fills a
	 * separate field.
	 */
	private ImeTextContext view2;

	public void setInputService(InputMethodService inputService)
	{
		this.inputService = inputService;
	}

	public InputMethodService getInputService()
	{
		return inputService;
	}

	public void setView(ImeTextContext aView)
	{
		this.view2 = aView;
	}

	public ImeTextContext getView2()
	{
		return view2;
	}

	/** Commits the field's composing text, so the text context reads and replaces whole text. */
	public void prepareTextContext()
	{
		// A null service or no current connection makes this a no-op.
		InputConnection ic = inputService != null ? inputService.getCurrentInputConnection() : null;
		if (ic != null) ic.finishComposingText();
	}
}
