// Stand-in for JD's Kepler SDK (not served by a registry): the answer to the SDK's sign-in.
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
