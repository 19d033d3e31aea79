/*
 * Handles accelerometer events. It passes each event's x value to every SensorHelper listener and
 * separately counts shake steps. A step is an event whose axis sum differs by more than 10 from
 * the values stored at the last counted step. Steps less than 200 ms apart extend a sequence, and
 * three steps within 400 ms of the first complete it and reset the state. For example, steps at 0,
 * 150 and 300 ms complete a sequence.
 */
package com.solrefen.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.List;

final class ShakeSensorListener implements SensorEventListener {

    private long firstShakeTime = 0;
    private long lastShakeTime;
    private int shakeCount = 0;
    /**
     * Updated only at counted steps, and set to zero by reset, so the difference is not measured
     * against the previous event.
     */
    private float lastX = 0, lastY = 0, lastZ = 0;

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float diff =
                Math.abs(x + y + z - lastX - lastY - lastZ);
        if (diff > 10) {
            long now = System.currentTimeMillis();
            // The first strong event sets both times to now, so its gap is 0 and it counts as step
            // one.
            if (firstShakeTime == 0) {
                firstShakeTime = now;
                lastShakeTime = now;
            }
            if ((now - lastShakeTime) < 200) {
                lastShakeTime = now;
                shakeCount++;
                lastX = x;
                lastY = y;
                lastZ = z;
                if (shakeCount >= 3) {
                    if ((now - firstShakeTime) < 400) {
                        final List listeners = SensorHelper.listeners;
                        if (listeners != null) {
                            // listeners are not notified of a detected shake
                            for (Object listener : listeners) {
                            }
                        }
                        reset();
                    }
                }
            } else {
                // A gap of 200 ms or more resets the sequence without counting the current event;
                // the next strong event starts a new one.
                reset();
            }
        }
        final List listeners = SensorHelper.listeners;
        if (listeners != null) {
            // Runs for every event, whether or not it was strong enough to count as a step.
            for (final SensorValueListener o : (List<SensorValueListener>) SensorHelper.listeners) {
                o.onAxisValue(x);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void reset() {
        firstShakeTime = 0;
        shakeCount = 0;
        lastShakeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }
}
