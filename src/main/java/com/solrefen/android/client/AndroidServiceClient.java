/*
 * Adapts Android device, package and storage services to the ClientConfig interface that the API
 * layer reads. The constructor, and reinitialize later, run init. init keeps the application
 * context, opens a LocalFileStore on it and caches the package version name. Every storage method
 * returns false or null while that store is absent, which is the case after release or when no
 * context was given. Identity strings come from the secure settings id, build fields and network
 * interfaces, each falling back to Unknown on failure, while config values pass through to
 * AppPreferences by key.
 */
package com.solrefen.android.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.solrefen.a.storage.StoreException;
import com.solrefen.android.ResourceIds;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.ClientConfig;
import com.solrefen.api.ConfigKey;
import com.android.inputmethod.latin.LatinIME;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class AndroidServiceClient implements ClientConfig {
    private ContentResolver contentResolver;
    private Context context;
    /**
     * Created in init only when a context is given and set to null by release; the null checks in
     * the storage methods rely on that.
     */
    private LocalFileStore storage;
    /**
     * Stays null if init never saw a context; getAiTypeVersion then prints Unknown in its place.
     */
    private String versionName;

    public AndroidServiceClient(ContentResolver resolver, Context context) {
        init(resolver, context);
    }

    /**
     * Shared by the constructor and reinitialize, so a second call simply replaces the resolver,
     * context, store and version name.
     */
    private void init(ContentResolver resolver, Context context) {
        this.contentResolver = resolver;
        this.context = context;
        if (this.context != null) {
            // Only the application context is kept, so the client does not hold on to the activity
            // or service that passed itself in.
            this.context = context.getApplicationContext();
            this.storage = new LocalFileStore(context.getApplicationContext());
            try {
                // Flag 0 asks for no extra package details, since only versionName is read; an
                // unknown package name leaves Unknown.
                this.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                this.versionName = "Unknown";
            }
        }
    }

    @Override
    public final String getAiTypeVersion() {
        StringBuilder version = new StringBuilder(this.versionName != null ? this.versionName : "Unknown").append(".");
        if (this.context.getPackageName().contains(".tablet")) {
            version.append("t");
        }
        if (this.context.getPackageName().endsWith(".p")) {
            version.append("p");
        } else {
            version.append("f");
        }
        if (this.context.getPackageName().contains(".social")) {
            version.append("s");
        }
        if (LatinIME.activeInstance != null) {
            version.append("h");
        }
        return version.toString();
    }

    @Override
    public final String getClientId() {
        // Prefixes the Settings.Secure android_id with A; a null or empty id, or any exception
        // from the lookup, leaves Unknown.
        String key = "Unknown";
        try {
            String androidId = Settings.Secure.getString(this.contentResolver, "android_id");
            if (androidId != null && androidId.length() != 0) {
                key = "A" + androidId;
            }
        } catch (Exception e) {
        }
        return key;
    }

    @Override
    public final String getClientVersion() {
        String version = "Unknown";
        try {
            // Joins brand and model with a semicolon and appends codename and release in
            // parentheses, e.g. brand B, model M, codename REL and release 9 give B;M (REL9).
            version = new StringBuilder(String.valueOf(Build.BRAND)).append(";").append(Build.MODEL).append(" (").append(Build.VERSION.CODENAME).append(Build.VERSION.RELEASE).append(")").toString();
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    public final String getServerListUrl() {
        return base() + "/beta081/servers";
    }

    /** The system property solrefen.api.base (e.g. http://127.0.0.1:8090) replaces the servers' host. */
    private static String base() {
        // With the property unset, the built-in host is used; callers append paths that start with
        // a slash, so the base should carry no trailing slash.
        return System.getProperty("solrefen.api.base", "http://203.0.113.26");
    }

    @Override
    public final String getPServerListUrl() {
        return null;
    }

    @Override
    public final String getAnnouncementsUrl() {
        return base() + "/beta081";
    }

    @Override
    public final String getClientIp() {
        return findLocalIpAddress();
    }

    // Returns the first non-loopback address of any network interface.
    private static String findLocalIpAddress() {
        // Interfaces and addresses are scanned in the order the platform enumerates them, so the
        // first hit may be an IPv6 or link-local address; any exception, including a null
        // interface list, leaves Unknown.
        String result = "Unknown";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = en.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress ip = inetAddresses.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        result = ip.getHostAddress().toString();
                        return result;
                    }
                }
            }
        } catch (SocketException e) {
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public final String getConfigValue(ConfigKey key) {
        // Both getConfigValue and setConfigValue go through ConfigKey.getKey, so a write and a
        // later read of the same key meet the same preference entry.
        return AppPreferences.getStringPref(key.getKey());
    }

    @Override
    public final void setConfigValue(ConfigKey key, String value) {
        AppPreferences.setStringPref(key.getKey(), value);
    }

    @Override
    public final boolean writeBytes(String key, byte[] bytes, int offset, int count) throws StoreException {
        if (this.storage == null) {
            return false;
        }
        // The store receives count bytes of the array starting at offset, saved under key.
        return this.storage.saveBytes(bytes, offset, count, key);
    }

    @Override
    public final boolean removeEntry(String entry) {
        return false;
    }

    @Override
    public final byte[] readBytes(String entry) throws StoreException {
        if (this.storage == null) {
            return null;
        }
        return this.storage.loadBytes(entry);
    }

    @Override
    public final boolean storeObject(Object object, String key) throws StoreException {
        if (this.storage == null) {
            return false;
        }
        return this.storage.saveObject(object, key);
    }

    @Override
    public final Object readObject(String key) throws StoreException {
        // fileExists is checked first, so a missing entry returns null without reaching
        // loadObject.
        if (this.storage == null || !this.storage.fileExists(key) || this.storage == null) {
            return null;
        }
        return this.storage.loadObject(key);
    }

    @Override
    public final boolean hasEntry(String key) {
        if (this.storage == null) {
            return false;
        }
        return this.storage.deleteFile(key);
    }

    @Override
    public final InputStream openResourceStream() {
        if (this.context == null) {
            return null;
        }
        // The caller owns the returned stream and has to close it; after release this returns
        // null.
        return this.context.getResources().openRawResource(ResourceIds.clientResource);
    }

    @Override
    public final boolean deleteEntry(String key) {
        if (this.context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        // The language code en always counts as available; any other non-empty code depends on
        // PackageRegistry finding a language pack for it.
        return key.equals("en") ? true : PackageRegistry.hasLanguagePack(this.context, key);
    }

    @Override
    public final boolean isTestMode() {
        if (this.storage == null) {
            return false;
        }
        return this.storage.hasBackupFiles();
    }

    @Override
    public final void release() {
        // Drops the resolver, context and store, so the client holds no Android objects until
        // reinitialize; getAiTypeVersion throws on the null context in between.
        this.contentResolver = null;
        this.context = null;
        if (this.storage != null) {
            // The store is told first, because the field is nulled right after and could not be
            // reached later.
            this.storage.clearContext();
        }
        this.storage = null;
    }

    public final Context getContext() {
        return this.context;
    }

    public final void reinitialize(ContentResolver resolver, Context context) {
        // Runs the same setup as the constructor, for reuse after release.
        init(resolver, context);
    }

    /**
     * The first account on the device named by an e-mail address, or null.
     */
    @Override
    public final String getEmail() {
        // Uses the context kept by init; accounts are checked in the order AccountManager lists
        // them.
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (account.name.contains("@"))
                return account.name;
        }
        return null;
    }
}
