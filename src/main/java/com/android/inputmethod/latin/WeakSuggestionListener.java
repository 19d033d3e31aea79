/*
 * Wraps a keyboard action listener and a suggestions updater in weak references, so this wrapper
 * keeps neither alive. Text input, committed text and input start go to the delegate and then
 * close the updater's extra suggestions; key down and key up are only forwarded. Once the delegate
 * is collected, each overridden call does nothing, the dismissal included. Callbacks not
 * overridden here keep the NoOpActionListener behavior.
 */
package com.android.inputmethod.latin;

import com.solrefen.android.inputmethod.suggestions.SuggestionsUpdater;
import com.solrefen.android.keyboardtheme.KeyboardActionListener;
import com.solrefen.android.keyboardtheme.NoOpActionListener;

import java.lang.ref.WeakReference;

/**
 * Forwards keyboard actions to a weakly referenced listener and notifies a weakly
 * referenced {@link SuggestionsUpdater} after text input.
 */
public final class WeakSuggestionListener extends NoOpActionListener {

	/**
	 * Default constructor.
	 * 
	 * @param delegate the delegate to wrap.
	 * @param source the updater notified after text input.
	 */
	public WeakSuggestionListener(KeyboardActionListener delegate, SuggestionsUpdater source) {		
		// Both fields are set here though declared below; the references stay for the object's
		// lifetime and only their targets can be collected.
		this.delegateRef = new WeakReference(delegate);
		this.sourceRef = new WeakReference(source);
	}

	private WeakReference delegateRef;
	private WeakReference sourceRef;
	
	@Override
	public final void onTextInput(int keyCode, char[] text, int offset, int count) {
    	KeyboardActionListener delegate = (KeyboardActionListener) this.delegateRef.get();
    	if ( null != delegate) {
    		delegate.onTextInput(keyCode, text, offset, count);
    		notifySuggestionsChanged();
    	}
	}

	/**
	 * Skips silently once the updater has been collected.
	 */
	private void notifySuggestionsChanged() {
		SuggestionsUpdater source = (SuggestionsUpdater) this.sourceRef.get();
		if (null != source) {
			source.dismissMoreSuggestions();
		}
	}

	@Override
	public final void onTextCommitted(CharSequence chars) {
    	KeyboardActionListener delegate = (KeyboardActionListener) this.delegateRef.get();
    	if ( null != delegate) {
    		delegate.onTextCommitted(chars);
    		notifySuggestionsChanged();
    	}
	}

	@Override
	public final void onStartInput() {
    	KeyboardActionListener delegate = (KeyboardActionListener) this.delegateRef.get();
    	if ( null != delegate) {
    		delegate.onStartInput();
    		notifySuggestionsChanged();
    	}
	}

	@Override
	public final void onKeyDown(int keyIndex, boolean repeat) {
    	KeyboardActionListener delegate = (KeyboardActionListener) this.delegateRef.get();
    	if ( null != delegate) {
			delegate.onKeyDown(keyIndex, repeat);
		}
	}

	@Override
	public final void onKeyUp(int keyIndex, boolean repeat) {
    	KeyboardActionListener delegate = (KeyboardActionListener) this.delegateRef.get();
    	if ( null != delegate) {
			delegate.onKeyUp(keyIndex, repeat);
		}
	}
}
