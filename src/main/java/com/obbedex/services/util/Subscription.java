/*
 * Declares a single method, unsubscribe, with no result; what it ends is up to the implementing
 * class.
 */
package com.obbedex.services.util;

public interface Subscription {
    void unsubscribe();
}
