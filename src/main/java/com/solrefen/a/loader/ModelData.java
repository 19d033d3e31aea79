package com.solrefen.a.loader;

/**
 * Model data - a basic little class to hold a part of a model and its size.
 *
 */
public final class ModelData {

    /**
     * data - the byte array.
     */
    public byte[] data;

    /**
     * size - the count of the resulting bytes, not nec. equal to data.length.
     */
    public int size;

    /**
     * Constructor: constructs a model data with the byte array and the size.
     * @param model the byte array of the bytes specifying the model.
     * @param byteCount the count of the resulting bytes, not nec. equal to model.length.
     */
    public ModelData(byte[] model, int byteCount) {
        // The array is stored as given, not copied; only the first size bytes count, and the
        // loaders divide size, not data.length.
        data = model;
        size = byteCount;
    }
}
