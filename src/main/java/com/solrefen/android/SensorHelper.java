/*
 * Static access to the accelerometer. setContext must come before isSensorAvailable or start,
 * which both read appContext. start registers the shared ShakeSensorListener on the first
 * accelerometer at game rate, and stop unregisters it. Listeners added here are read by that
 * listener on every event.
 */
package com.solrefen.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;
import java.util.List;

public final class SensorHelper {
    /**
     * Package-visible for ShakeSensorListener. It stays null until the first addListener call.
     */
    static List listeners;
    private static SensorEventListener shakeListener = new ShakeSensorListener();
    private static Context appContext;
    private static Sensor sensor;
    private static SensorManager sensorManager;
    private static boolean running = false;
    /**
     * Null until the first availability check, then cached for every later call.
     */
    private static Boolean hasSensor;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void stop() {
        // running is cleared first, so it reads false even if unregistering throws.
        running = false;
        try {
            if (sensorManager != null && shakeListener != null)
                sensorManager.unregisterListener(shakeListener);
        } catch (Exception e) {
        }
    }

    public static boolean isSensorAvailable() {
        if (hasSensor == null) {
            // Also sets sensorManager, which start would obtain again anyway.
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            List sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            hasSensor = sensorList.size() > 0;
        }
        return hasSensor;
    }

    public static void start() {
        // Queries the sensor list on every call. Without an accelerometer, running keeps its
        // earlier value.
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        List sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensorList.size() > 0) {
            sensor = (Sensor) sensorList.get(0);
            // running holds whether registration succeeded.
            running =
                    sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static void addListener(SensorValueListener sensorListener) {
        if (listeners == null) {
            listeners = new LinkedList<SensorValueListener>();
        }
        listeners.add(sensorListener);
    }
}
