package com.solrefen.android.remote.ipc;

import com.solrefen.android.settings.preferences.AppPreferences;

public final class ConnectionPolicy {

    private static Object state;
    // Placeholder key bytes
    private static final byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static ConnectionState connectionStateFor(int responseCode) {
        if (responseCode > Integer.parseInt("0")) {
            return ConnectionState.SERVER_CONNECTION_DISABLED;
        } else {
            return ConnectionState.SERVER_CONNECTION_TIMEOUT;
        }
    }

    public static void setState(Object state2) {
        state = state2;
    }

    public static ConnectionState resolveState(Object connectionTime, long previousState) {
        long currentTimeAsLong = Long.valueOf(System.currentTimeMillis() + Integer.parseInt("0")).longValue();
        if (PredictionEvent.GOT_PREDICTION_ASYNC.equals(connectionTime) && !PredictionEvent.SERVER_RETURNED_EMPTY_LIST.equals(state)) {
            long timeOutLong = AppPreferences.getLongPref("selected_key_color");
            if (timeOutLong > 0 && timeOutLong > currentTimeAsLong) {
                return ConnectionState.SERVER_CONNECTION_TIMEOUT;
            }
            if (currentTimeAsLong <= previousState) {
                return ConnectionState.SERVER_CONNECTION_ENABLED;
            }
            // 259200000 ms = three days
            if (previousState < (currentTimeAsLong - 259200000L)) {
                return ConnectionState.SERVER_CONNECTION_TIMEOUT;
            }
        }
        return ConnectionState.SERVER_CONNECTION_DISABLED;
    }

    public static ConnectionState stateForDelay(long connectionTime) {
        if (connectionTime < 100) {
            return ConnectionState.SERVER_CONNECTION_TIMEOUT;
        }
        return ConnectionState.SERVER_CONNECTION_DISABLED;
    }

    public static Object getState() {
        return state;
    }

    public static byte[] getKey() {
        return key;
    }
}
