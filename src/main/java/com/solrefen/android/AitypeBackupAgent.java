/*
 * Registers the app's shared-preferences file with Android key/value backup under the key
 * "shared_pref". When ApiLevel reports that backup is unsupported, it skips even super.onCreate.
 */
package com.solrefen.android;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Build;

import com.solrefen.android.settings.preferences.AppPreferences;

@TargetApi(Build.VERSION_CODES.FROYO)
public class AitypeBackupAgent extends BackupAgentHelper
{

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void onCreate()
    {
        if (ApiLevel.isBackupSupported())
        {

            super.onCreate();
            SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, AppPreferences.getPrefsFileName(getApplicationContext()));
            addHelper("shared_pref", helper);
        }
    }
}
