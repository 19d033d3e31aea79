package com.solrefen.android.remote.ipc;

public enum ConnectionState { 

	SERVER_CONNECTION_TIMEOUT, 
	SERVER_CONNECTION_DISABLED, 
	SERVER_CONNECTION_ENABLED; 
	
}
