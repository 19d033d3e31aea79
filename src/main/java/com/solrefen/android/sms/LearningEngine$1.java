package com.solrefen.android.sms;

import android.database.ContentObserver;

/**
 * Observer that makes the engine refresh on every change it is told about.
 */
final class LearningEngine$1 extends ContentObserver {
    final LearningEngine engine;

    LearningEngine$1(LearningEngine engine0) {
        // A null handler means onChange runs on a binder thread, not the main thread.
        super(null);
        this.engine = engine0;
    }

    @Override
    public final void onChange(boolean selfChange) {
            this.engine.refresh();
    }
}
