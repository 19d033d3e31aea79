package com.solrefen.api;

/**
 * Each constant maps to the string returned by getKey. logConfiguration logs every constant, so
 * new keys appear there too.
 */
public enum ConfigKey {
    /**
     * @description current AItype list as XML
     */
    SERVER_LIST_XML("SERVER_XML"),
    /**
     * @description id of the server currently in use
     */
    CURRENT_SERVER("CURRENT_SERVER"),
    CURRENT_AITYPE_VERSION("AITYPE_VERSION"),
    UNIQUE_ID("UNIQUE_ID"),

    CURRENT_SERVER_NAME("CURRENT_SERVER_NAME"),

    CURRENT_USER_MODEL_ID("CURRENT_USER_MODEL_ID"),

    CURRENT_USER_MODEL_ID_MAP("CURRENT_USER_MODEL_ID_MAP");

    private final String key;

    private ConfigKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
