/*
 * Holds app preferences in one in-memory singleton backed by the private SharedPreferences file
 * "GSCS_PREFS". init3 builds it, reads the package version, loads the stored values, then saves
 * straight away, so defaults get written back on a first run. Setters only change memory; a caller
 * must call save with a Context to persist them. getInstance throws until init3 has run.
 */
package com.evvofen.android.internal.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Pref {

	/**
	 * TAG for logger usage
	 */
	private static final String TAG = Pref.class.getName();
	
	/**
	 * Singleton of the preferences
	 */
	private static Pref instance;
	
	/**
	 * Unique session identifier.
	 */
	private String sessionToken;

	/**
	 * Ginger user ID.
	 */
	private String userId;

	
	/**
	 * This field stays null until load runs, and save dereferences it.
	 */
	private AppState appState;
	private PresenceState presenceState;
	private boolean isFirstRun;
	private KeyboardState keyboardState;
	/**
	 * This keeps the default when the package lookup in the constructor fails.
	 */
	private String versionName = "0.0.0"; //default to 0.0.0 in case the call doesn't set it
	private int versionCode = 0; // default to zero.
	private int lastVerCode = 0; // default to zero.
	
	private String buildTag;
	
	
	private Pref(Context aContext)
	{
            // On NameNotFoundException only an error is logged, and versionName and versionCode
            // keep "0.0.0" and 0.
            try {
                PackageInfo pInfo = aContext.getPackageManager()
                        .getPackageInfo(aContext.getApplicationContext().getPackageName(), 0);
                versionName = pInfo.versionName;
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to get version information", e);
            }
	}
	
	public static Pref getInstance()
	{
		if (instance == null)
		{
			Log.e(TAG,"Pref not initialized - did you forget to call init()?");
			throw new NullPointerException("Pref not initialized - did you forget to call init()?");
		}
		
		return instance;
	}
	
	/**
	 * Must call this first
	 * @param aContext Application context.
	 */
	public static void init3(Context aContext)
	{
		// A repeated call only logs; the existing instance and its loaded values are kept.
		if (instance != null)
		{
			Log.e(TAG,"Pref already initialized - are you calling init() twice?");
		}
		else
		{
			instance = new Pref(aContext);
			// load must come before save, because save calls getValue on appState, presenceState
			// and keyboardState, which stay null until load sets them.
			instance.load(aContext);
			// Writes the loaded or default values back at once; for example, a fresh install
			// stores isFirstRun true and appState 1.
			instance.save(aContext);
		}
	}

    public final void clearFirstRun() {
	    isFirstRun = false;
	}	
	
	/**
	 * The same editor collects every key, so one commit writes them together.
	 */
	public final synchronized void save(Context aContext) 
	{
		SharedPreferences.Editor editor = aContext
	      .getSharedPreferences("GSCS_PREFS",
	        Context.MODE_PRIVATE).edit();
		
		 // DECLARE THE CURRENT PREFS VERSION
		editor.putInt("prefVersion", 1);
		
		// The session token, version name and build tag are not written here.
		editor.putBoolean("isFirstRun", isFirstRun);
		
		editor.putString("gingerUserId", userId); 
		
		
		// States are stored as their int codes and read back through fromValue in load.
		editor.putInt("appState", appState.getValue());
		editor.putInt("presenceMainState", this.presenceState.getValue());
		editor.putInt("keyboardState", this.keyboardState.getValue());
		editor.putInt("lastVerCode", lastVerCode);


		//commit all the parameters
		editor.commit();
	}
    

	private  synchronized void load(Context aContext)	
	{

		SharedPreferences sp = aContext
		        .getSharedPreferences("GSCS_PREFS", Context.MODE_PRIVATE);	  

		// A missing key defaults to true, so a new install starts as a first run.
		isFirstRun = sp.getBoolean("isFirstRun", true);
		// An empty default keeps hasUserId false until a real id has been stored.
		userId = sp.getString("gingerUserId","");


		// Each stored code goes through fromValue, so missing or unknown codes become the
		// first-run state of that enum.
		appState = AppState.fromValue(sp.getInt("appState", AppState.Unprovisioned.getValue())); // set as default "first app run"
		presenceState = PresenceState.fromValue(sp.getInt("presenceMainState", PresenceState.AppFirstLaunch.getValue())); // set as default "first app run"
		keyboardState = KeyboardState.fromValue(sp.getInt("keyboardState", KeyboardState.GingerKeyboardFirstOpened.getValue())); // set as default "first app run"
		
		lastVerCode = sp.getInt("lastVerCode", 0);
	}
		
	public final synchronized void setSessionToken(String sessionToken) {
	    this.sessionToken = sessionToken;
	}

	public final void setUserId(String aValue) {
		userId = aValue;
	}	

	  public final String getUserId() {
	    return userId;
	  }
	  
	  public final boolean hasUserId() {
		    // Both null and the empty string count as no user id.
		    return userId != null  && userId.length()>0;
		  }

	public final void setAppState(AppState appState) {
		this.appState = appState;
	}

	  public final String getVersionName() {
	    return versionName;
	  }


        public final String getBuildTag() {
            return buildTag;
        }

}
