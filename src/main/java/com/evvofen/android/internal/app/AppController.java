/*
 * Keeps one process-wide controller that owns a Context and drives user setup through Pref and
 * ServiceClient. init2 must run first: it creates the controller and also initializes Pref, and
 * getInstance throws until then. resetUser and createAnonymousUser both change the Pref singleton
 * and persist it with the stored context. createAnonymousUser returns at once, and its callback
 * later records the new user id and marks the app Provisioned.
 */
package com.evvofen.android.internal.app;

import android.content.Context;
import android.util.Log;

import com.evvofen.android.internal.lib.ws.ServiceClient;
import com.evvofen.android.internal.lib.ws.response.RestCreateUserResult;
import com.evvofen.android.internal.settings.LanguageSettings;

import java.util.UUID;

public class AppController {
	//region Declarations	
	final static String TAG = AppController.class.getName();
	private static AppController instance;
	Context context;
	//endregion Declarations
	
	
	//region Static Methods
	/**
	 * Must call this first
	 * @param aContext Application context.
	 */
	public static void init2(Context aContext)
	{
		// A second init2 call does nothing, so the first context is kept and Pref is not
		// initialized again.
		if (instance == null)
		{
			instance = new AppController(aContext);
                        // Pref must exist before any Pref.getInstance call below, so tying its
                        // setup to the first init2 keeps that order.
                        Pref.init3(aContext);
		}
	}
	
	public static AppController getInstance()
	{
		if (instance == null)
		{
			Log.e(TAG,"AppController not initialized - did you forget to call init()?");
			// Thrown as a NullPointerException, so a missing init2 shows up as a crash at the
			// first getInstance call.
			throw new NullPointerException("AppController not initialized - did you forget to call init()?");
		}
		
		return instance;
	}
	
	//endregion Static Methods

	private AppController(Context aContext)
	{		
		// The context is stored as passed, not converted to the application context, and is reused
		// later for every Pref.save call.
		context = aContext;
	}
	
	public final void resetUser() {

	    // A random UUID string, such as 36 characters with dashes, gives each reset a new session
	    // token.
	    String sessionToken = UUID.randomUUID().toString();
	    Pref.getInstance().setSessionToken(sessionToken);

	    // ResetUser also clears the first run indication
	    Pref.getInstance().clearFirstRun();

	    // Persists the cleared first-run flag; the session token is not among the keys Pref.save
	    // writes, so it lives only in memory.
	    Pref.getInstance().save(context);
	}	
	
	public final void createAnonymousUser(LanguageSettings languageSettings) {
	    Log.d(TAG, "createAnonymousUser - submitting a new request");
	   
	    // A new client is built for each request, using the caller's language settings.
	    ServiceClient client = new ServiceClient(context, languageSettings);
	    client.createAnonymousUserAsync(Pref.getInstance().getVersionName(), response -> {
			// The cast assumes the async callback always delivers a RestCreateUserResult.
			RestCreateUserResult result = (RestCreateUserResult) response;
			Log.d(TAG,"Received userId="+result.getUserId());

			//keep the userId
			Pref.getInstance().setUserId(result.getUserId());
			//user created.  Save it
			Pref.getInstance().setAppState(AppState.Provisioned);
			// Saving after both setters lets the user id and the Provisioned state land in one
			// commit.
			Pref.getInstance().save(context);
	    });
	}
}
