/*
 * Runs one SMS learning pass off the main thread: it prepares the owner's engine, scans new
 * messages for the request's locale, and on completion clears the owner's task so another run can
 * start.
 */
package com.solrefen.android.sms;

import android.os.AsyncTask;

public final class LearnTask extends AsyncTask {
    final SmsLearner owner;

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object... aDatas) {
        // The cast holds because startLearning passes a LearnRequest[] to execute.
        LearnRequest[] pRequest = (LearnRequest[]) aDatas;
        owner.engine.prepare();
        owner.scanNewSms(pRequest[0].context, pRequest[0].locale);
        return null;
    }

    @Override
    protected final void onProgressUpdate(Object... aValues) {
    }

    @Override
    protected final void onPostExecute(Object aIgnore) {
        owner.clearTask();
    }

    public LearnTask(SmsLearner learner) {
        super();
        owner = learner;
    }
}
