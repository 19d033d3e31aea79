package com.solrefen.android.remote.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStatusListener extends IInterface {
	
	public void onStatus(int state, String data, String time) throws RemoteException;

}
