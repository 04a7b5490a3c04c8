// Stand-in for JD's Kepler SDK (not served by a registry). Its sign-in with JD's server is not rebuilt:
// asyncInitSdk answers onSuccess on the main thread. The web view service opens the page for real,
// as a VIEW intent carrying the attach parameters as extras.
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerAttachException;

import java.util.Map;

public class KeplerApiManager {
    private static final KeplerApiManager webViewService = new KeplerApiManager();

    public static void asyncInitSdk(Application application, String appKey, String secret, AsyncInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public static KeplerApiManager getWebViewService() {
        return webViewService;
    }

    /**
     * Here action and timeout are ignored and onStatus is never called, unlike the Kepler SDK,
     * which reports through action.
     */
    public void openJDUrlPage(String url, KeplerAttachParameter parameter, Context context, OpenAppAction action, int timeout)
            throws KeplerAttachException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, String> entry : parameter.getParameters().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            throw new KeplerAttachException(e.getMessage());
        }
    }
}
