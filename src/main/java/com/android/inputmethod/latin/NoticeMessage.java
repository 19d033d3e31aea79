/*
 * Immutable notice payload holding its posting handler, support level and text, passed to
 * handleMessage as the message object.
 */
package com.android.inputmethod.latin;

import com.solrefen.a.loader.SupportLevel;

public final class NoticeMessage {

  final ImeMessageHandler owner;

  final SupportLevel level;

  final String message;

  public NoticeMessage(final ImeMessageHandler owner, final SupportLevel message, final String text) {
    this.owner = owner;
    this.level = message;
    this.message = text;
  }

}
