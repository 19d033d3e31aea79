// Stand-in for an analytics SDK internal (a property writer) that zx.java extends; not rebuilt.
package com.flurry.android.monolithic.sdk.impl;

public class zf {
    protected zf(zf other) {
    }

    public zf a(ra config) {
        return this;
    }

    public void a(Object value, or generator, ru provider) {
    }
}
