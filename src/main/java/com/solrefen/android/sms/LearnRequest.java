package com.solrefen.android.sms;

import android.content.Context;

import java.util.Locale;

/**
 * Holds the context and locale of one scan; only the first request is used.
 */
public final class LearnRequest {
    final SmsLearner owner;

    Context context;
    Locale locale;

    public LearnRequest(SmsLearner this$0, Context context0, Locale locale0) {
        super();
        owner = this$0;
        context = context0;
        locale = locale0;
    }
}
