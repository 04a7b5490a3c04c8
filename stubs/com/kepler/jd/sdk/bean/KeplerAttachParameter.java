// Stand-in for JD's Kepler SDK (not served by a registry): the key-value pairs handed on with a page.
package com.kepler.jd.sdk.bean;

import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeplerAttachParameter {
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public void putKeplerAttachParameter(String key, String value) throws KeplerBufferOverflowException, JSONException {
        parameters.put(key, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
