/*
 * Wraps a client ClientConfig so the identity and URL getters return trimmed strings with defaults
 * or fail fast with ApiUnsupportedException, while storage and key/value calls pass straight to
 * the delegate. The P server list URL takes precedence: when it is non-empty, getServerListUrl and
 * getAnnouncementsUrl return "N/A" without consulting the delegate's values. The P server list URL
 * and client IP are cached after lookup.
 */
package com.solrefen.api;

import com.solrefen.api.exception.ApiUnsupportedException;
import com.solrefen.a.storage.StoreException;

import java.io.InputStream;

/**
 * A wrapper for client code class that makes sure that required parameters are represented as trimmed String.
 */
public final class TrimmingConfig implements ClientConfig {
    /**
     * Cached trimmed P server list URL; only a non-empty value short-circuits later calls, so an
     * empty result is fetched from the delegate again each time.
     */
    private String cachedServerListUrl;
    private ClientConfig delegate;
    /**
     * Cached client IP; set on the first call, including the "Unknown" default, and never
     * refreshed.
     */
    private String cachedClientIp;

    public TrimmingConfig(ClientConfig delegate) {
        this.delegate = delegate;
    }

    public String getClientId() {
        // Null becomes "", and for example " id7 " becomes "id7".
        return delegate.getClientId() == null ? "" : delegate.getClientId().trim();
    }

    public String getClientVersion() {
        // Emptiness is checked before trimming, so a whitespace-only version passes and returns
        // "".
        if (delegate.getClientVersion() == null || delegate.getClientVersion().length() == 0) {
            throw new ApiUnsupportedException("Client Version can not be null or empty");
        }
        return delegate.getClientVersion().trim();
    }

    public String getAiTypeVersion() {
        // Trims without a null check, so the delegate must return a non-null version.
        return delegate.getAiTypeVersion().trim();
    }

    public String getServerListUrl() {
        // Example: a P server list URL of " abc " makes this return "N/A"; with that empty and the
        // delegate returning " list ", the result is "list".
        String pServerListUrl = getPServerListUrl();
        if (pServerListUrl != null && pServerListUrl.length() > 0) {
            return "N/A";
        }
        if (delegate.getServerListUrl() == null || delegate.getServerListUrl().length() == 0) {
            throw new ApiUnsupportedException("AITypeServerListURL can not be null or empty");
        }
        return delegate.getServerListUrl().trim();
    }

    public String getPServerListUrl() {
        if (cachedServerListUrl != null && cachedServerListUrl.length() > 0) {
            return cachedServerListUrl;
        }
        cachedServerListUrl = delegate.getPServerListUrl();
        if (cachedServerListUrl == null) {
            cachedServerListUrl = "";
        } else {
            cachedServerListUrl = cachedServerListUrl.trim();
        }
        return cachedServerListUrl;
    }

    public String getClientIp() {
        if (cachedClientIp != null) {
            return cachedClientIp;
        }
        if (delegate.getClientIp() == null) {
            cachedClientIp = "Unknown";
        } else {
            cachedClientIp = delegate.getClientIp().trim();
        }
        return cachedClientIp;
    }

    public String getAnnouncementsUrl() {
        String pServerListUrl = getPServerListUrl();
        if (pServerListUrl != null && pServerListUrl.length() > 0) {
            return "N/A";
        }
        if (delegate.getAnnouncementsUrl() == null || delegate.getAnnouncementsUrl().length() == 0) {
            throw new ApiUnsupportedException("getAITypeAnnouncementsURL can not be null or empty");
        }
        return delegate.getAnnouncementsUrl().trim();
    }

    public String getConfigValue(ConfigKey key) {
        return delegate.getConfigValue(key);
    }

    public void setConfigValue(ConfigKey key, String value) {
        delegate.setConfigValue(key, value);
    }

    public boolean writeBytes(String name, byte[] data, int offset, int length) throws StoreException {
        return delegate.writeBytes(name, data, offset, length);
    }

    public byte[] readBytes(String name) throws StoreException {
        return delegate.readBytes(name);
    }

    public Object readObject(String name) throws StoreException {
        return delegate.readObject(name);
    }

    public boolean hasEntry(String name) {
        return delegate.hasEntry(name);
    }

    public boolean storeObject(Object object, String name) throws StoreException {
        return delegate.storeObject(object, name);
    }

    public boolean deleteEntry(String name) {
        return delegate.deleteEntry(name);
    }

    public InputStream openResourceStream() {
        return delegate.openResourceStream();
    }

    public boolean isTestMode() {
        return delegate.isTestMode();
    }

    /**
     * After release, only release and removeEntry check for the cleared delegate; removeEntry then
     * returns false.
     */
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
        delegate = null;
    }

    public boolean removeEntry(String name) {
        return delegate != null ? delegate.removeEntry(name) : false;
    }

    public String getEmail() {
        return delegate.getEmail();
    }
}
