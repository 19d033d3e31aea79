package com.solrefen.android.remote.ipc;

public interface ResultHandler {
    void handleResult(Object data, Object address);

    ConnectionState getResult();
}
