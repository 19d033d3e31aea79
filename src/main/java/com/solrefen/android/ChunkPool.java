/*
 * Lends large byte buffers from pool. borrowBuffer takes one with pool.e() and records it in
 * borrowedBuffers, and returnBuffers passes each recorded buffer to pool.a and then empties the
 * list. Failures are logged and rethrown as an IOException that carries no cause.
 */
package com.solrefen.android;

import a.a.a.a.a.i;

import com.solrefen.api.ClientLogger;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class ChunkPool {
    private ClientLogger logger;
    private i pool;
    private List borrowedBuffers;

    public ChunkPool(ClientLogger logger) {
        this.logger = logger;
        this.pool = new i(new ByteArrayFactory(this));
        borrowedBuffers = new LinkedList();
    }

    public final byte[] borrowBuffer() throws IOException {
        try {
            Object buffer = pool.e();
            borrowedBuffers.add(buffer);
            return (byte[]) buffer;
        } catch (Exception ex) {
            logger.info("CHUNK_POOL borrowObject failed", ex);
            throw new IOException();
        }
    }

    public final void returnBuffers() throws IOException {
        try {
            for (Object buffer : borrowedBuffers) {
                pool.a((Object) buffer);
            }
            // Reached only if every buffer was passed back; a failure midway leaves the whole
            // list, including buffers already passed, in place.
            borrowedBuffers.clear();
        } catch (Exception ex) {
            logger.info("CHUNK_POOL returnObject failed", ex);
            throw new IOException();
        }
    }

    /**
     * Returns outstanding buffers, then nulls every field, so no other method can be used
     * afterwards. A failing return is printed, not thrown.
     */
    public final void release() {
        if (pool != null && borrowedBuffers != null) {
            try {
                returnBuffers();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            borrowedBuffers.clear();
        }
        pool = null;
        borrowedBuffers = null;
        logger = null;
    }
}
