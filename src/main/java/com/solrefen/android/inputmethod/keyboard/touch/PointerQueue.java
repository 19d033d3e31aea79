/*
 * Keeps the down pointers in insertion order in one list guarded by the object's lock, so every
 * method sees a consistent order. The release methods call start2 on each pointer they end and
 * drop it from the list, while hasOlderThan and hasActivePointers only read.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

import java.util.ArrayList;

/** The pointers that are down, oldest first. */
public final class PointerQueue {
    private final ArrayList<TouchTimer> pointers = new ArrayList<>();

    public synchronized void add(TouchTimer pointer) {
        pointers.add(pointer);
    }

    public synchronized void remove(TouchTimer pointer) {
        pointers.remove(pointer);
    }

    public synchronized int size() {
        return pointers.size();
    }

    public synchronized TouchTimer getOldest() {
        // Null when the list is empty; index 0 is the earliest added pointer.
        return pointers.isEmpty() ? null : pointers.get(0);
    }

    /** Ends every pointer older than the given one, except modifier pointers, which stay down. */
    public synchronized void releaseAllOlderThan(TouchTimer pointer, long when) {
        // A pointer that is not in the list gives -1, so the loop does not run.
        int index = pointers.indexOf(pointer);
        // Walking downward keeps the indexes of unvisited entries valid after remove(i).
        for (int i = index - 1; i >= 0; i--) {
            TouchTimer older = pointers.get(i);
            // Pointers whose isRunning is true are skipped and stay in the list.
            if (!older.isRunning()) {
                older.start2(when);
                pointers.remove(i);
            }
        }
    }

    public void releaseAll(long when) {
        // Null matches no pointer, so every pointer ends; the lock is taken inside
        // releaseAllExcept.
        releaseAllExcept(null, when);
    }

    /** Ends every pointer but the given one. */
    public synchronized void releaseAllExcept(TouchTimer pointer, long when) {
        // Iterates over a copy, so removing from the live list does not disturb the loop.
        for (TouchTimer other : new ArrayList<>(pointers)) {
            if (other != pointer) {
                other.start2(when);
                pointers.remove(other);
            }
        }
    }

    /** True when a modifier pointer went down before the given one. */
    public synchronized boolean hasOlderThan(TouchTimer pointer) {
        for (TouchTimer other : pointers) {
            // Only entries before the given pointer are looked at; a pointer not in the list makes
            // the whole list count.
            if (other == pointer) {
                return false;
            }
            if (other.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /** True when some pointer has slid off the key it went down on. */
    public synchronized boolean hasActivePointers() {
        for (TouchTimer other : pointers) {
            if (other.isExpired()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void cancelAll() {
        for (TouchTimer other : pointers) {
            // Pointers stay in the list; cancel is the only call made on each.
            other.cancel();
        }
    }
}
