// Stand-in for the uni-app host SDK (not served by a registry): the base of a native module.
package io.dcloud.feature.uniapp.common;

public abstract class UniDestroyableModule {
    public abstract void destroy();
}
