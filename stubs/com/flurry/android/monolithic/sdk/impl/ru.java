// Stand-in for an analytics SDK internal type (a provider) named by zx.java; not rebuilt.
package com.flurry.android.monolithic.sdk.impl;

public class ru {
    /** The active view type, or null for none. */
    public Class<?> a() {
        return null;
    }
}
