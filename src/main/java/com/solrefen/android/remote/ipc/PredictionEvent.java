package com.solrefen.android.remote.ipc;

public enum PredictionEvent {
	SERVER_RETURNED_EMPTY_LIST, 
	
	SERVER_CONNECTION_ERROR, 
	
	SERVER_ERROR,	
	
	GOT_PREDICTION_ASYNC,
	
	SERVER_RESPONSE_TIMEOUT;
}
