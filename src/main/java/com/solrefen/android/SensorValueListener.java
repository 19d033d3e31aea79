/*
 * Receives the accelerometer x value from ShakeSensorListener on each sensor event.
 */
package com.solrefen.android;

public interface SensorValueListener {
    void onAxisValue(float value);

}
