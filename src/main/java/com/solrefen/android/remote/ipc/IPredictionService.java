package com.solrefen.android.remote.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPredictionService extends IInterface {

	public void requestPrediction(long guid, String word, IStatusListener callback) throws RemoteException;
}
