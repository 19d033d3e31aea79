package com.solrefen.android.textstate;

import java.util.LinkedList;

/**
 * A state history, maintaining a bounded history (up to a size threshold) and forward redo states (after undos)
 *
 */
public final class StateHistory {

    /**
     * Both stacks hold the most recent state at their head. Eviction takes the oldest states from
     * the tail of undoStack.
     */
    private LinkedList undoStack = new LinkedList();
    private LinkedList redoStack = new LinkedList();
    private TextState current;
    /**
     * summed size of all states held by this history
     */
    private int currentSize;
    private int maxSize = 100000;

    /**
     * Push a state onto the stack.
     *
     * @param toPush state to push
     */
    public void push(TextState toPush) {
        if (toPush == null) {
            throw new IllegalArgumentException("State cannot be null.");
        }

        // A state equal to current is ignored, so repeated snapshots do not grow the history.
        if (!toPush.equals(current)) {
            int newStateSize = toPush.size();
            // A state larger than maxSize drops the whole history and is not kept either, leaving
            // current null.
            if (newStateSize > maxSize) {
                undoStack.clear();
                redoStack.clear();
                current = null;
                currentSize = 0;

            } else {

                //clear (any) redo stack after a successful push
                while (!redoStack.isEmpty()) {
                    TextState removed = (TextState) redoStack.removeLast();
                    currentSize = currentSize - removed.size();
                }

                if (current != null) {
                    undoStack.addFirst(current);
                }
                // Evicts the oldest undo states until the new one fits. The previous current is
                // already in undoStack and may be evicted too. The loop ends before undoStack runs
                // empty because newStateSize is at most maxSize.
                while ((currentSize + newStateSize) > maxSize) {
                    TextState removed = (TextState) undoStack.removeLast();
                    currentSize = currentSize - removed.size();

                }

                current = toPush;
                currentSize = currentSize + newStateSize;
            }
        }
    }

    /**
     * Steps back to the previous state, pushing the current state to the redo stack.
     *
     * @return the previous state, or null if there is nothing to undo
     */
    public TextState undo() {
        TextState result = null;
        if (!(undoStack.size() > 0)) {
            result = null;
        } else {
            // Undo and redo only move states between the stacks, so currentSize stays unchanged.
            redoStack.addFirst(current);
            current = (TextState) undoStack.removeFirst();
            result = current;
        }

        return result;
    }

    /**
     * Pops an undone state, pushing the current state to the {@link #undoStack}.
     *
     * @return the undone state, or null if there is nothing to redo
     */
    public TextState redo() {
        TextState result = null;

        if (!(redoStack.size() > 0)) {
            result = null;
        } else {
            undoStack.addFirst(current);
            current = (TextState) redoStack.removeFirst();
            result = current;
        }

        return result;
    }

}
