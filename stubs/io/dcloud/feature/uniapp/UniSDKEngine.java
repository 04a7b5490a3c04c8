// Stand-in for the uni-app host SDK (not served by a registry): keeps the registered native modules
// and, as the host's script bridge does, calls a module's @UniJSMethod by name.
package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UniSDKEngine {
    private static final Map<String, Class<? extends UniDestroyableModule>> modules = new HashMap<>();

    public static void registerUniModule(String name, Class<? extends UniDestroyableModule> module) throws WXException {
        if (name == null || module == null) {
            throw new WXException("module name and class are required");
        }
        modules.put(name, module);
    }

    public static Object callModuleMethod(String moduleName, String methodName, Object... args) throws Exception {
        Class<? extends UniDestroyableModule> module = modules.get(moduleName);
        if (module == null) {
            throw new WXException("no module " + moduleName);
        }
        for (Method method : module.getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(UniJSMethod.class)) {
                // This stub makes a new module per call and runs it on the caller's thread,
                // ignoring uiThread, unlike the host.
                return method.invoke(module.getDeclaredConstructor().newInstance(), args);
            }
        }
        throw new WXException("no method " + moduleName + "." + methodName);
    }
}
