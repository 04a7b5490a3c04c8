/*
 * Sets the module's key and secret as application meta-data, taken from system properties, and
 * runs KplInit's hook. It then calls the FFX-Kpl module's initSdk and openUrl through
 * UniSDKEngine. It prints each answer and any activity that openUrl started.
 */
package com.belvavex.jdkpl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The uni-app host's part: packs the module's settings, starts the hook, then calls FFX-Kpl by name.
 * mvn -q test -Dtest=KplExample -Dkpl_appkey=KEY -Dkpl_secret=SECRET -Durl=URL
 */
@RunWith(RobolectricTestRunner.class)
public class KplExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info for the test app, where the module's keys are placed
        // as meta-data.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String name : new String[]{"kpl_appkey", "kpl_secret"}) {
            // A property left out keeps whatever meta-data is already there.
            if (System.getProperty(name) != null) {
                metaData.putString(name, System.getProperty(name));
            }
        }
        // This must come before the calls, because the engine throws for a module name that has
        // not been registered.
        new KplInit().onCreate(app);

        UniJSCallback print = data -> System.out.println(data);
        UniSDKEngine.callModuleMethod("FFX-Kpl", "initSdk", print);
        // asyncInitSdk posts its answer to the main looper, so nothing prints until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject args = new JSONObject();
        args.put("url", System.getProperty("url", ""));
        UniSDKEngine.callModuleMethod("FFX-Kpl", "openUrl", args, print);
        // Null when openUrl started nothing, as happens for an empty url.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            System.out.println("started " + started.getAction() + " " + started.getDataString());
            for (String key : started.getExtras().keySet()) {
                System.out.println("  " + key + " = " + started.getStringExtra(key));
            }
        }
    }
}
