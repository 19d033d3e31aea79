/*
 * Carries the owning learner, the Context and the Locale that one background learning run hands to
 * the SMS scan.
 */
package com.solrefen.android.sms;

import android.content.Context;

import java.util.Locale;

public final class LearnRequest {
    final SmsLearner owner;

    Context context;
    Locale locale;

    public LearnRequest(SmsLearner learner, Context context, Locale locale) {
        super();
        owner = learner;
        this.context = context;
        this.locale = locale;
    }
}
