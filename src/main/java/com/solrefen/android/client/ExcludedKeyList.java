/*
 * Holds the two preference keys, current server and server list XML, that the settings export
 * skips.
 */
package com.solrefen.android.client;

import com.solrefen.api.ConfigKey;

import java.util.ArrayList;

final class ExcludedKeyList extends ArrayList<String> {

    ExcludedKeyList() {
        add(ConfigKey.CURRENT_SERVER.getKey());
        add(ConfigKey.SERVER_LIST_XML.getKey());
    }

}
