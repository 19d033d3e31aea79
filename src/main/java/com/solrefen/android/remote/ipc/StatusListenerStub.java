package com.solrefen.android.remote.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class StatusListenerStub extends Binder implements IStatusListener {
    static final String DESCRIPTOR = "ycyoyymyyxyayynyydyyyryyoyiyyydyyxyyyvyywynyyydyyiyynyygxlyyyicyywnyysinyyygxyyIyyLyyyyiyyycyywynyysyyywyyRyywyysyyyyuyyltyyyLyyiyysyytyywyynyywyyryy".replace("y", "").replace("x", ".").replace("w", "e");

    public StatusListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IStatusListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof IStatusListener)) {
            return new StatusListenerProxy(obj);
        }
        return (IStatusListener) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                data.enforceInterface(DESCRIPTOR);
                int state = data.readInt();
                ConnectionPolicy.setState(state);
                onStatus(state, data.readString(), data.readString());
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
