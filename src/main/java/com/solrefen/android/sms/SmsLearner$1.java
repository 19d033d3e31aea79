package com.solrefen.android.sms;

import android.database.ContentObserver;

/**
 * Relays any change under the SMS root to the learner, on a binder thread.
 */
final class SmsLearner$1 extends ContentObserver {
                final SmsLearner owner;

                SmsLearner$1(SmsLearner this$0) {
                        super(null);
                        owner = this$0;
                }

                @Override
                public final void onChange(boolean selfChange) {
                        owner.onSmsChanged();
                }
            }
