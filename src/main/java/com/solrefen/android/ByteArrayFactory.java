/*
 * Supplies a new 500000-byte array on each a() call; ChunkPool gives it to its pool.
 */
package com.solrefen.android;

import a.a.a.a.c;

final class ByteArrayFactory implements c {
    final ChunkPool owner;
    private int bufferSize;

    public ByteArrayFactory(ChunkPool owner) {
        this.owner = owner;
        bufferSize = 500000;
    }

    @Override
    public final Object a() {
        return new byte[bufferSize];
    }
}
