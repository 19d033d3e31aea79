/*
 * Receives the support level once a requested language model finishes loading.
 */
package com.solrefen.language;

import com.solrefen.a.loader.SupportLevel;

public interface ModelLoadListener {
    void onModelLoaded(SupportLevel level);
}
