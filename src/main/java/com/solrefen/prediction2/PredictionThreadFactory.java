package com.solrefen.prediction2;

import java.util.concurrent.ThreadFactory;

/**
 * Creates a daemon thread that runs in a named thread group.
 */
public final class PredictionThreadFactory implements ThreadFactory {

    private ThreadGroup group;

    public PredictionThreadFactory() {
        group = new ThreadGroup("LocalPredictionThreadGroup");
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(group, r);
        // Daemon threads do not keep the JVM running once only prediction work remains.
        t.setDaemon(true);
        t.setName("LocalPredictorThread" + t.getId());
        return t;
    }

}
