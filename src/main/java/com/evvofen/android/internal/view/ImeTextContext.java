/*
 * Reads the editor's input and selected text, and replaces its text.
 */
package com.evvofen.android.internal.view;

public interface ImeTextContext {

	public String getInputText();

	public String getSelectedText();
	
	public void setText(String text);
}
