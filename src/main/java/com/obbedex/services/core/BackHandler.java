/*
 * Declares a single boolean callback, onBack, for a back event.
 */
package com.obbedex.services.core;

public interface BackHandler {
    boolean onBack();
}
