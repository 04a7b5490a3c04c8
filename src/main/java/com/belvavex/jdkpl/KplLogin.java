/*
 * Exposes two script-callable methods. initSdk starts the Kepler SDK with the app key and secret
 * from the manifest meta-data. openUrl opens a page through the SDK's web view service, with
 * attach parameters built from this app. Both depend on the static application field that KplInit
 * fills, so KplInit must run first. Each reply goes once through the callback as a JSON object
 * with code 1 for success or 0 for failure, plus a message.
 */
package com.belvavex.jdkpl;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerAttachException;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import org.json.JSONException;

public class KplLogin extends UniDestroyableModule {
    public static Application application;

    /**
     * Returns the label the package manager shows for the package, or an empty string when the
     * package is unknown.
     */
    private String getApplicationName(String packName) {
        PackageManager packageManager = application.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void destroy() {

    }

    @UniJSMethod(uiThread = true)
    public void initSdk(UniJSCallback callback) {
        String appkey = "";
        String secret = "";
        // Returns before touching the package manager, and no callback is sent in this case.
        if (application == null) {
            Log.e("devtag", "application是null");
            return;
        }
        try {
            // GET_META_DATA is needed for metaData to be filled; the key and secret are read from
            // the kpl_appkey and kpl_secret entries.
            ApplicationInfo ai = KplLogin.application.getPackageManager().getApplicationInfo(KplLogin.application.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                appkey = ai.metaData.getString("kpl_appkey");
                secret = ai.metaData.getString("kpl_secret");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        // Bundle.getString gives null for a missing entry, so null and empty values both count as
        // missing and fail before the SDK is called.
        if (appkey == null || secret == null || appkey.length() == 0 || secret.length() == 0) {
            json.put("code", 0);
            json.put("message", "Kepler asyncInitSdk 授权失败");
            callback.invoke(json);
            return;
        }
        // Initialization is asynchronous; the same json object is filled and sent from whichever
        // listener method the SDK calls.
        KeplerApiManager.asyncInitSdk(application, appkey, secret,
                new AsyncInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("devtagkepler", "Kepler asyncInitSdk onSuccess ");
                        json.put("code", 1);
                        json.put("message", "Kepler asyncInitSdk onSuccess");
                        callback.invoke(json);
                    }

                    @Override
                    public void onFailure() {
                        json.put("code", 0);
                        json.put("message", "Kepler asyncInitSdk 授权失败");
                        callback.invoke(json);
                        Log.e("devtagkepler", "Kepler asyncInitSdk 授权失败，请检查lib 工程资源引用；包名,签名证书是否和注册一致");
                    }
                }
        );
    }

    @UniJSMethod(uiThread = true)
    public void openUrl(JSONObject json, UniJSCallback callback) {
        try {
            String url = json.getString("url");
            Log.e("devtag", "打开链接"+url);
            // fastjson's getString yields null for a missing key, which this check handles along
            // with an empty string. The input json is reused as the reply, so the caller's own
            // fields, such as url, come back along with code and message.
            if (url == null || url.equals("")) {
                json.put("code", 0);
                json.put("message", "url不能为空");
                callback.invoke(json);
                return;
            }
            ApplicationInfo ai = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // appkey is null when the manifest has no meta-data, and string concatenation then
            // puts the text "null" after the sdkback prefix.
            String appkey = ai.metaData == null ? null : ai.metaData.getString("kpl_appkey");
            KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();

            keplerAttachParameter.putKeplerAttachParameter("appName", getApplicationName(application.getPackageName()));
            keplerAttachParameter.putKeplerAttachParameter("appSchema", "sdkback" + appkey);
            keplerAttachParameter.putKeplerAttachParameter("appBundleId", application.getPackageName());
            // The listener ignores status updates, so code 1 is sent as soon as this call returns
            // without throwing, not when the page has actually opened.
            KeplerApiManager.getWebViewService().openJDUrlPage(url, keplerAttachParameter, application, new OpenAppAction() {
                @Override
                public void onStatus(int type) {}
            }, 15);
            json.put("code", 1);
            json.put("message", "打开成功");
            callback.invoke(json);
        } catch (JSONException | KeplerBufferOverflowException | KeplerAttachException | PackageManager.NameNotFoundException e) {
            Log.e("devtag", "openUrl: " + e.getMessage());
            e.printStackTrace();
            json.put("code", 0);
            json.put("message", "打开失败" + e.getMessage());
            callback.invoke(json);
        }

    }
}
