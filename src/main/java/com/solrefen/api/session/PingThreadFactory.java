/*
 * Creates daemon threads for the ping pool in one named thread group. Each thread is named after
 * its id, e.g. "PingThread42", and does not keep the JVM alive.
 */
package com.solrefen.api.session;

import java.util.concurrent.ThreadFactory;

final class PingThreadFactory implements ThreadFactory {
    private static ThreadGroup threadGroup;

    public PingThreadFactory() {
        threadGroup = new ThreadGroup("PingThreadGroup");
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newOne = new Thread(threadGroup, runnable);
        newOne.setDaemon(true);
        newOne.setName("PingThread" + newOne.getId());
        return newOne;
    }
}
