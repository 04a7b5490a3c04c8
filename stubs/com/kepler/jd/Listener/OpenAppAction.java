// Stand-in for JD's Kepler SDK (not served by a registry): the status of opening a page.
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status);
}
