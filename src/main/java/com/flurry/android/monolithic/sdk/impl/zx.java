/*
 * Wraps a delegate zf and forwards a(value, jgen, provider) to it only when provider.a() returns
 * null or a class assignable to one of the accepted types; otherwise the call returns with nothing
 * done.
 */
package com.flurry.android.monolithic.sdk.impl;

final class zx extends zf {
    protected final zf p;
    protected final Class<?>[] q;

	protected zx(zf delegate, Class<?>[] acceptedTypes) {
        super(delegate);
        this.p = delegate;
        this.q = acceptedTypes;
    }

    @Override
    public final zf a(ra config) {
        // The rewrapped delegate keeps the same accepted-type array.
        return new zx(p.a(config), q);
    }

    @Override
    public final void a(Object value, or jgen, ru provider) {
        Class<?> type = provider.a();
        if (type != null) {
            int i = 0;
            int len = q.length;
            // Scans in order and stops at the first accepted type that the class can be assigned
            // to.
            while (i < len && !q[i].isAssignableFrom(type)) {
                ++i;
            }
            // An empty accepted-type array always returns here when the type is non-null.
            if (i == len) { // no accepted type matches
                return;
            }
        }
        p.a(value, jgen, provider);
    }
}
