package com.solrefen.android.remote.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PredictionServiceStub extends Binder implements IPredictionService {
    static final String DESCRIPTOR = "qcqqoqmqqyaqnqqqqqqqqdqqxqoqqiqqqdqqqqyqvqzqndingylqqqiqqcqzqqnqsqqqinqqqgyqIqqqLqiqqqcqqzqqnqqsqiqqnqqgSqzxqqvqqiqcqqqzqqq".replace("z", "e").replace("y", ".").replace("q", "").replace("x", "r");

    public static IPredictionService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof IPredictionService)) {
            return new PredictionServiceProxy(obj);
        }
        return (IPredictionService) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                data.enforceInterface(DESCRIPTOR);
                long guid = data.readLong();
                requestPrediction(guid, data.readString(), StatusListenerStub.asInterface(data.readStrongBinder()));
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
