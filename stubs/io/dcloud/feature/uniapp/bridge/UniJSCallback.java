// Stand-in for the uni-app host SDK (not served by a registry): the script callback that a module method answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
