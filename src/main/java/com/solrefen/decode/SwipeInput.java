/*
 * Declares no fields or methods, so it carries no state.
 */
package com.solrefen.decode;

public final class SwipeInput {

}
