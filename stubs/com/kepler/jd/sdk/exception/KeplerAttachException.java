// Stand-in for JD's Kepler SDK (not served by a registry): a page that could not be opened.
package com.kepler.jd.sdk.exception;

public class KeplerAttachException extends Exception {
    public KeplerAttachException(String message) {
        super(message);
    }
}
