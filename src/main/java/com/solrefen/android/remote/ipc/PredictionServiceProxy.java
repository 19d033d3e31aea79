package com.solrefen.android.remote.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PredictionServiceProxy implements IPredictionService {
    private IBinder remote;

    PredictionServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void requestPrediction(long guid, String word, IStatusListener callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(PredictionServiceStub.DESCRIPTOR);
            _data.writeLong(guid);
            _data.writeString(word);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            this.remote.transact(1, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
