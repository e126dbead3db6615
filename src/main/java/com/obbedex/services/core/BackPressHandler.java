/*
 * Lets a screen take the back press; LoginFragment, for one, closes its activity and returns true.
 */
package com.obbedex.services.core;

public interface BackPressHandler {
    boolean onBackPressed();
}
