/*
 * Looks up a package's ApplicationInfo on a background thread and passes it to an AppInfoCallback
 * on the main thread. Found results go into a cache shared by all instances, so getCachedInfo can
 * answer later without running a task.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

/**
 * Task to load information about package
 */
public final class PackageInfoLoader extends AsyncTask {
    /**
     * Holds up to 64 packages; failed lookups are never cached.
     */
    private static LruCache cache = new LruCache(64);

    /**
     * Return information about a package.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        // Only the first parameter is used as the package name.
        return loadInfo((String[])params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final ApplicationInfo info = (ApplicationInfo)result;
        // The callback receives null when the package was not found.
        listener.handleAppInfo(info);
    }

    public static ApplicationInfo getCachedInfo(String pkgName) {
        if (pkgName == null) {
            return null;
        }
        return (ApplicationInfo)cache.get(pkgName);
    }

    private final AppInfoCallback listener;
    private Context context;

    public PackageInfoLoader(Context context, AppInfoCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Drops the context after getting the PackageManager, so each instance serves a single lookup.
     */
    private ApplicationInfo loadInfo(String... params) {
        final PackageManager pm = context.getPackageManager();
        context = null;
        ApplicationInfo rv = null;

        try {
            rv = pm.getApplicationInfo(params[0], 0);
            cache.put(params[0], rv);
        } catch (final PackageManager.NameNotFoundException e) {
            rv = null;
        }

        return rv;
    }
}
