package com.solrefen.android.textstate;

import android.view.inputmethod.ExtractedText;

import com.solrefen.android.UsageStats;
import com.android.inputmethod.latin.EditorConnection;

import java.util.LinkedHashMap;

/**
 * Keeps one undo/redo history per field key. Only the five most recently used keys keep their
 * history; older ones are dropped.
 */
public final class TextContextManager {
    // access-ordered, keeps the histories of the five most recently used contexts
    private final LinkedHashMap stateByKey = new LinkedHashMap(5,
            0.75f, true) {
        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
            return size() > 5;
        }
    };
    private StateHistory currentState;
    private static TextContextManager instance;

    protected TextContextManager() {
    }

    /**
     * The single instance is created on the first call.
     */
    public static TextContextManager getInstance() {
        if (instance == null) {
            instance = new TextContextManager();
        }
        return instance;
    }

    /**
     * recordContext must have run first, else this throws IllegalStateException.
     */
    public void recordText(ExtractedText text) {
        if (currentState == null) {
            throw new IllegalStateException("Text context not established yet. Call onTextContextChange before text activity.");
        }
        TextSnapshot t = new TextSnapshot(text);
        currentState.push(t);

    }

    /**
     * Record a new context
     *
     * @param key           context identifier (field identifier)
     * @param currentExtract current extracted text, check for null and if null create new extractedText
     */
    public void recordContext(String key, ExtractedText currentExtract) {
        // Returning to a field reuses its history if it is still among the five. The pushed text
        // is ignored when it equals that history's current state.
        currentState = (StateHistory) stateByKey.get(key);
        if (currentState == null) {
            currentState = new StateHistory();
            stateByKey.put(key, currentState);
        }
        TextSnapshot t = new TextSnapshot(currentExtract);
        currentState.push(t);

    }

    /**
     * Pops new UndoStates, creating and pushing new states/events to the redo stack.
     *
     * @param editor target the undone state is applied to
     */
    public void undo(EditorConnection editor) {
        if (currentState == null) {
            throw new IllegalStateException("Text context not established yet. Call onTextContextChange before text activity.");
        }

        TextSnapshot t = (TextSnapshot) currentState.undo();

        // A null editor still moves the history one step back, without applying or counting the
        // step.
        if (editor != null && t != null) {
        	applyState(editor, t);

            UsageStats.recordUndo();
        }
    }

	private static void applyState(EditorConnection editor, TextSnapshot t) {
		String string = t.toString();

		// Both arguments are twice the text length, e.g. 8 and 8 for "abcd", and at least the length
		// of the text that is replaced, so that a shorter or empty state clears it.
		int length = Math.max(string.length() * 2, editor.getTextContent().length());
		editor.deleteSurroundingText(length, length);
		editor.commitText(string, 0);
			
		//get and add selection if needed
		ExtractedText extracted = t.extracted;
		// This is always non-null for snapshots built by the constructor. Selection offsets come
		// from the stored snapshot.
		if (extracted != null) {
            editor.setSelection(extracted.selectionStart, extracted.selectionEnd);
		}
	}

    /**
     * Pops new redo state, creating and pushing new states/events to the undo stack.
     *
     * @param editor target the redone state is applied to
     */
    public void redo(EditorConnection editor) {
        if (currentState == null) {
            throw new IllegalStateException("Text context not established yet. Call onTextContextChange before text activity.");
        }
        TextSnapshot t = (TextSnapshot) currentState.redo();


        // As in undo, a null editor still advances the history without applying or counting the
        // step.
        if (editor != null && t != null) {
        	applyState(editor, t);
            UsageStats.recordRedo();
        }
    }
}
