// Stand-in for the offer SDK's log level (an outside ad service, not rebuilt).
package com.ironsource.mobilcore;

public enum aa {
    PRODUCTION
}
