package com.solrefen.android.remote.ipc;

/**
 * Generic dictionary callbacks. 
 */
public interface DictionaryCallbacks {
	
	public void onReady();
	
	public void onDone();
	
	public void onConnectionState(ConnectionState state);
	
	public void onDictionaryError(DictionaryError reason);

}
