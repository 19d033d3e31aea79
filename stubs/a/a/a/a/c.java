// Stand-in for the object-pool library's factory interface (outside code; no registry serves it under this name).
package a.a.a.a;

public interface c {
    /** Makes a new object for the pool. */
    Object a();
}
