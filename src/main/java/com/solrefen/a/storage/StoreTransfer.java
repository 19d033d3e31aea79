package com.solrefen.a.storage;

/**
 * Implementations write to a ByteStore under a caller-chosen key; delete throws no checked
 * exception, so a missing key is not an error.
 */
public interface StoreTransfer {
    /**
     * Copy the data into the destination store under the given key.
     * @param destinationStore the destination store, for writing.
     * @param key name to write to.
     * @throws StoreException if there's an IO error.
     */
    void copyTo(ByteStore destinationStore, String key) throws StoreException;

    /**
     * Move the data into the destination store under the given key.
     *
     * @param destinationStore the destination store, for writing.
     * @param key name to write to.
     * @throws StoreException if there's an IO error.
     */
    void moveTo(ByteStore destinationStore, String key) throws StoreException;

    /**
     * Delete an item from the store, if it exists.
     * @param store the store to delete from
     * @param key key to delete from
     */
    void delete(ByteStore store, String key);

    /**
     * Clear the data.
     */
    void clear();
}
