/*
 * A touch timer that can be started, queried and cancelled.
 */
package com.solrefen.android.inputmethod.keyboard.touch;

public interface TouchTimer {
  void start(long time);

  void start2(long time);

  boolean isRunning();

  boolean isExpired();

  void cancel();
}
