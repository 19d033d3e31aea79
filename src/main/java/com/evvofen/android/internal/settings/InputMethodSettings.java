package com.evvofen.android.internal.settings;

import android.inputmethodservice.InputMethodService;

import com.evvofen.android.internal.view.ImeTextContext;

public final class InputMethodSettings extends LanguageSettings
{
	private InputMethodService inputService;
	
	private ImeTextContext view2;

	public void setInputService(InputMethodService inputService)
	{
		this.inputService = inputService;
	}

	public InputMethodService getInputService()
	{
		return inputService;
	}

	/**
	 * Overloads the inherited setView(View); this value is read back with getView2, never with
	 * getView.
	 */
	public void setView(ImeTextContext aView)
	{
		this.view2 = aView;
	}

	public ImeTextContext getView2()
	{
		return view2;
	}
}
