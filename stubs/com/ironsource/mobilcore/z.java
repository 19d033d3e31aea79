// Stand-in for the offer SDK's flow type (an outside ad service, not rebuilt).
package com.ironsource.mobilcore;

public enum z {
    DIRECT_TO_MARKET
}
