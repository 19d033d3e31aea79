package com.solrefen.android.remote.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class StatusListenerProxy implements IStatusListener {
    private IBinder remote;

    StatusListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onStatus(int state, String data, String time) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(StatusListenerStub.DESCRIPTOR);
            _data.writeInt(state);
            _data.writeString(data);
            _data.writeString(time);
            this.remote.transact(1, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
