/*
 * Shared holder for the first server whose ping succeeded; each PingTask sets it under this
 * object's lock.
 */
package com.solrefen.api.session;

import com.solrefen.api.prediction.ServerInfo;

final class PingResult {
    final ServerSelector selector;
    public ServerInfo fastest;

    PingResult(ServerSelector selector) {
        this.selector = selector;
    }

}
