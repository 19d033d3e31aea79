/*
 * Three separate end callbacks, each given a Context; nothing here fixes which ones a task calls
 * or in what order.
 */
package com.solrefen.android;

import android.content.Context;

/**
 * Told how a feature task (such as the upgrade task) ended.
 */
public interface OnTaskEventListener {
    void onTaskFinished(Context context);

    void onTaskCancelled(Context context);

    void onTaskCompleted(Context context);
}
