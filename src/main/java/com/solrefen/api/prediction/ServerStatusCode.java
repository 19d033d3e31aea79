/*
 * Lists server result codes, each tied to an Integer value. A static map built once from all
 * constants lets fromCode turn a numeric code back into its constant.
 */
package com.solrefen.api.prediction;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Possible return codes from the servers.
 */
public enum ServerStatusCode {
    NoError(Integer.valueOf(0)),
    InternalError(Integer.valueOf(-1)),
    ErrorUserNotExist(Integer.valueOf(1)),
    ErrorUserAuthenticationFailed(Integer.valueOf(2)),
    NoSessionError(Integer.valueOf(3)),
    NoActivation(Integer.valueOf(4)),
    NoExistUser(Integer.valueOf(5)),
    NoUniqueIdSentToServer(Integer.valueOf(6)),
    UserExist(Integer.valueOf(7)),
    UserActivated(Integer.valueOf(8)),
    UnknownError(Integer.valueOf(99));



    private static final Map codeMap;
    static {
        // Filled in the static initializer, which runs after all enum constants exist; a
        // duplicated code would overwrite the earlier entry in the map.
        codeMap = new HashMap();
        Iterator iter = EnumSet.allOf(ServerStatusCode.class).iterator();
        while (iter.hasNext()) {
            ServerStatusCode status = (ServerStatusCode) iter.next();
            codeMap.put(status.code, status);
        }
    }

    private Integer code;

    private ServerStatusCode(Integer code) {
        this.code = code;
    }

    public static ServerStatusCode fromCode(Integer code) {
        // Returns null for any unlisted code, such as 42; fromCode(99) gives UnknownError, since
        // Integer keys match by value.
        return (ServerStatusCode) codeMap.get(code);
    }
}
