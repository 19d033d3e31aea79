// Stand-in for the object-pool library's pool (outside code; no registry serves it under this name).
// A real pool: returned objects are kept and handed out again before the factory makes new ones.
package a.a.a.a.a;

import a.a.a.a.c;

import java.util.ArrayDeque;

public class i {
    private final c factory;
    private final ArrayDeque<Object> idle = new ArrayDeque<Object>();

    public i(c factory) {
        this.factory = factory;
    }

    /** Borrows an object: an idle one if there is one, else a new one from the factory. */
    public synchronized Object e() throws Exception {
        Object o = idle.pollFirst();
        return o != null ? o : factory.a();
    }

    /** Gives a borrowed object back to the pool. */
    public synchronized void a(Object o) throws Exception {
        idle.addFirst(o);
    }
}
