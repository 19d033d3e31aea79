/*
 * Marker interface that declares no methods.
 */
package com.evvofen.android.internal.widget;

public interface SuggestionListener {
}
