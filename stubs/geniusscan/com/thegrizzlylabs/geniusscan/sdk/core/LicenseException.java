/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.core;

/**
 * Thrown when the SDK is used without a valid licence. In this stand-in no key is valid, so every
 * licensed call throws it.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
