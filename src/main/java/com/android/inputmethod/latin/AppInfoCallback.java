/*
 * Contract for receiving an Android ApplicationInfo to act on.
 */
package com.android.inputmethod.latin;

import android.content.pm.ApplicationInfo;

public interface AppInfoCallback
{
    public void handleAppInfo(ApplicationInfo appInfo);
}
