// Stand-in for JD's Kepler SDK (not served by a registry): attach parameters beyond what the SDK takes.
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
    public KeplerBufferOverflowException(String message) {
        super(message);
    }
}
