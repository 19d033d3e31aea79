package com.solrefen.prediction2;

import com.solrefen.api.ClientLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool for local predictions with a bounded queue, daemon worker
 * threads and a handler that logs rejected requests.
 */
public final class PredictionExecutor extends ThreadPoolExecutor {

    public PredictionExecutor(int minPoolSize, int maxPoolSize,
            ClientLogger logger) {
        // Idle threads above minPoolSize end after two seconds. At most maxPoolSize tasks wait in
        // the queue; when all threads are busy and the queue is full, the handler runs.
        super(minPoolSize, maxPoolSize, 2, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(maxPoolSize),
                new PredictionThreadFactory(),
                new RejectedPredictionHandler(logger));
    }
}
