/*
 * Contract for the client-supplied settings store that ApiManager reads through a TrimmingConfig:
 * identity, version and URL strings, values per ConfigKey, and named byte and object entries.
 */
package com.solrefen.api;

import com.solrefen.a.storage.StoreException;

import java.io.InputStream;

public interface ClientConfig {

    public String getClientId();

    public String getClientVersion();

    public String getAiTypeVersion();

    public String getServerListUrl();

    public String getPServerListUrl();

    public String getClientIp();

    public String getAnnouncementsUrl();

    public String getConfigValue(ConfigKey key);

    public void setConfigValue(ConfigKey key, String value);

    boolean writeBytes(String name, byte[] bytes, int offset, int length) throws StoreException;

    public byte[] readBytes(String name) throws StoreException;

    public Object readObject(String name) throws StoreException;

    public boolean hasEntry(String name);

    /**
     * ApiManager.storeSetting turns a StoreException from this into a false result, and getSetting
     * turns one from readObject into null.
     */
    boolean storeObject(Object object, String name) throws StoreException;

    public boolean deleteEntry(String name);

    public void release();

    public boolean removeEntry(String name);

    public InputStream openResourceStream();

    public boolean isTestMode();

    public String getEmail();
}
