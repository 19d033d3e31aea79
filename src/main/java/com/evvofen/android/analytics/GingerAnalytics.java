package com.evvofen.android.analytics;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Lazily created singleton that sends every hit through the Google Analytics tracker for the fixed
 * trackingId.
 */
public class GingerAnalytics {
	private static String TAG = GingerAnalytics.class.getSimpleName();
	private static boolean debugEnabled = true;

	private static String trackingId = "UA-00000000-0";

	private static GingerAnalytics instance;
	
	public static void setContext(Context aContext)
	{
		// This is ignored until getInstance has created the instance, and only the application
		// context is kept.
		if (aContext == null || instance == null) return;
		instance.context = aContext.getApplicationContext();		
		if (debugEnabled) Log.i(TAG,"GingerAnalytics setting current context");
	}
	
	private Context context;	

	/**
	 * CTOR - only available internally by getInstance()
	 */
	private GingerAnalytics(Context aContext) {
		if (debugEnabled) Log.d(TAG, "GingerAnalytics initalizing V2...");

		if (aContext == null)
		{
			throw new NullPointerException("Unable to initalize GingerAnalytics ! Paramter 'aContext' can not be null !");
		}

        this.context = aContext.getApplicationContext();

        // Here the tracker is used only to log its id.
        Tracker tracker = getTracker();

        if (debugEnabled) Log.i(TAG,"Google Tracker id is: "+tracker.getTrackingId());
	}

	/**
	 * Get an instance of GingerAnalytics.
	 * @param aContext Application context
	 * @return GingerAnalytics instance
	 */
	public static GingerAnalytics getInstance(Context aContext) {
		
		// A later call keeps the first instance and ignores its argument; use setContext to change
		// the context.
		if (instance != null)
		{			
			if (debugEnabled) Log.d(TAG, "GingerAnalytics already initialized. Are you calling init() twice?");
		}
		else
		{
			// On the first call a null aContext makes the constructor throw NullPointerException.
			instance = new GingerAnalytics(aContext);
		}

		return instance;
	}
	
	  /**
	   * Send an App Event hit to google-analytics
	   * @param category GA event category
	   * @param action GA event action
	   * @param label GA event label
	   * @param value GA event value
	   */
	  public final void sendEvent(String category, String action, String label, Long value) {
		  Tracker tracker = getTracker();
		  tracker.sendEvent(category,action,label,value);
	    if (debugEnabled)      Log.d(TAG, "[GingerAnalytics:sendEvent] ga_id=" + tracker.getTrackingId()
	      + ", category=" + category + ", action=" + action + ", label=" + label + ", value=" + value);
	  }
	  
	  
	  /**
	   * Send a Timing hit to google-analytics.
	   * @param category GA timing category
	   * @param intervalInMilliseconds GA interval in milliseconds
	   * @param name GA timing name
	   * @param label GA timing label
	   */
	  public final void  sendTiming(String category, long intervalInMilliseconds, String name, String label ) {
		  Tracker tracker = getTracker();
		  tracker.sendTiming(category,intervalInMilliseconds,name,label);
	    if (debugEnabled)  Log.d(TAG, "[GingerAnalytics:sendTiming] ga_id=" + tracker.getTrackingId()
	      + ", category=" + category + ", intervalInMilliseconds=" + intervalInMilliseconds + " ,name=" + name + ", label=" + label);
	  }
	  
	  /**
	   * The tracker is looked up on each hit rather than cached, so it uses whatever context
	   * setContext last stored.
	   */
	  private Tracker getTracker()
	  {	   
		  GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		  Tracker t = analytics.getTracker(trackingId);
		  return t; 
	  }
}
