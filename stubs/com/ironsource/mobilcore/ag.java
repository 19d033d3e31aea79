// Stand-in for the offer SDK's offer-ready listener (an outside ad service, not rebuilt).
package com.ironsource.mobilcore;

public interface ag {
    void a();
}
