package com.solrefen.a.storage;

/**
 * A simple class for storing blocks of data in different places but in an identical manner.
 */
public interface ByteStore {
    /**
     * Writes the data *into* the byte store under the key.
     *
     * @param key the key specifying where to write the data.
     * @param data the data to write into the store.
     * @param size the number of bytes to write - NOT NECESSARILY data.length
     * @throws StoreException when there is an issue with writing to the store.
     */
    void write(String key, byte[] data, int size) throws StoreException;

    /**
     * Reads the data *from* the byte store by the key, the same parameter used to write.
     *
     * @param key the key specifying where to read the data from.
     * @return the data read from the store.
     * @throws StoreException when there is an issue with reading from the store.
     */
    byte[] read(String key) throws StoreException;

    /**
     * Deletes a particular piece of data.
     *
     * @param key key, corresponding to the key used to write the data originally
     */
    void delete(String key);
}
