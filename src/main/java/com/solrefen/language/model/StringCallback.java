/*
 * Receives one string result, passed as the new locale.
 */
package com.solrefen.language.model;

public interface StringCallback {
    void onResult(String newLocale);
}
