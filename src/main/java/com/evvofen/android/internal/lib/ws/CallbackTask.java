/*
 * Runs an abstract call() on an AsyncTask worker thread and hands the outcome to a ResultCallback
 * on the main thread. runCall stores either the returned value or the thrown error in fields, and
 * onPostExecute reads them afterwards. onResult fires only when the task was not cancelled and
 * call() returned a non-null value.
 */
package com.evvofen.android.internal.lib.ws;

import android.os.AsyncTask;
import android.util.Log;

public abstract class CallbackTask extends AsyncTask
	{
	final ServiceClient client;
	private String operation=null;
	private ResultCallback callback=null;
	private Object result=null;
	private Throwable error=null;

	/**
	 * Runs on the worker thread from doInBackground; any Exception it throws ends up in error
	 * instead of reaching whoever started the task.
	 */
	abstract Object call() throws Exception;
	
	public CallbackTask(ServiceClient aServiceClient, ResultCallback aCallback,String operation)
		{
			this.client=aServiceClient;
			if ( aCallback == null )
				{
				throw new IllegalArgumentException("aCallback can not be null !");
				}
			this.callback=aCallback;
			this.operation=operation;
		}
	
	/**
	 * Catches every Throwable, so a failing call never crashes the worker thread; the null it
	 * returns is ignored, because the outcome travels through the fields.
	 */
	private Void runCall()
	{
		try
			{
			result=call();	
			
			}
		catch ( Throwable t )
			{
			Log.w(ServiceClient.TAG, "exception during "+this.operation+" !",t);
			this.error=t;
			}
		return null;
	}
	@Override 	protected Object doInBackground(Object... params)
		{
		return runCall();
		}

	@Override protected void onCancelled()
		{
		super.onCancelled();
		
		ResultCallback _callback = this.callback;
		if ( _callback != null )
			{
			
			}
		}	
	@Override
	protected void onPostExecute(Object result)
		{
		super.onPostExecute((Void) result);
		if ( this.isCancelled() )
			{
			ResultCallback _callback=this.callback;
			if ( _callback != null )
				{
					
				}
			}
		else
			{
			if ( this.result != null )
				{
				this.callback.onResult(this.result);
				}
			else 
				{
					if ( this.error != null) 
					{
						ResultCallback _callback=this.callback;
						if ( _callback != null )
							{
							
							}
					}
				}
			}
		}
	}
