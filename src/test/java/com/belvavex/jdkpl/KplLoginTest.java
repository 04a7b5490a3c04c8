/*
 * Checks the FFX-Kpl module through UniSDKEngine, the way the script bridge calls it. setUp runs
 * KplInit's hook, and each test sets the key and secret as meta-data. Each test then calls initSdk
 * or openUrl with a callback that collects the answers, and checks their code and message and the
 * intent that was started.
 */
package com.belvavex.jdkpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KplLoginTest {
    private Application app;
    private final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new KplInit().onCreate(app);
    }

    /**
     * These are written after the hook has run, yet the tests still see their effect, so the
     * module reads them when it is called.
     */
    private void setKeys(String appkey, String secret) {
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("kpl_appkey", appkey);
        metaData.putString("kpl_secret", secret);
    }

    private void call(String method, Object... args) throws Exception {
        // The engine hands these arguments to Method.invoke unchanged, so the callback goes last:
        // call("openUrl", args) invokes openUrl(args, callback).
        Object[] withCallback = Arrays.copyOf(args, args.length + 1);
        // Each answer is taken as a JSONObject; an answer of another type would throw
        // ClassCastException inside the call.
        withCallback[args.length] = (UniJSCallback) data -> answers.add((JSONObject) data);
        UniSDKEngine.callModuleMethod("FFX-Kpl", method, withCallback);
    }

    @Test
    public void initSdkWithBothKeysAnswersOne() throws Exception {
        setKeys("key1", "secret1");
        call("initSdk");
        // The sign-in answer is posted to the main looper, so answers stays empty until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(1, answers.get(0).getIntValue("code"));
    }

    @Test
    public void initSdkWithEmptyKeyAnswersZero() throws Exception {
        // An empty key gives code 0 with the sign-in failure message.
        setKeys("", "secret1");
        call("initSdk");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).getIntValue("code"));
        assertEquals("Kepler asyncInitSdk 授权失败", answers.get(0).getString("message"));
    }

    @Test
    public void openUrlStartsViewIntentWithAttachParameters() throws Exception {
        setKeys("key1", "secret1");
        JSONObject args = new JSONObject();
        args.put("url", "https://item.example/1.html");
        call("openUrl", args);
        // openUrl answers without the looper being idled.
        assertEquals(1, answers.get(0).getIntValue("code"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://item.example/1.html", started.getDataString());
        // appSchema is sdkback followed by the key, here sdkbackkey1 for key1.
        assertEquals("sdkbackkey1", started.getStringExtra("appSchema"));
        assertEquals(app.getPackageName(), started.getStringExtra("appBundleId"));
    }

    @Test
    public void openUrlWithEmptyUrlAnswersZero() throws Exception {
        // The keys are left unset here; an empty url on its own yields code 0 and no started
        // activity.
        JSONObject args = new JSONObject();
        args.put("url", "");
        call("openUrl", args);
        assertEquals(0, answers.get(0).getIntValue("code"));
        assertEquals("url不能为空", answers.get(0).getString("message"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
