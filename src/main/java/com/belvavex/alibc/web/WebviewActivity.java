/*
 * Hosts a WebView for a sign-in page and passes the code and state query values of the first
 * matching URL to the static callback. onCreate reads the url extra and the optional arguments
 * bundle, sets up the WebView, and calls openUrl. openUrl loads the page through
 * AlibcTrade.openByUrl with its own WebViewClient. That client checks both navigations and
 * resource loads; when a URL contains both code= and state=, it pulls out the two values with
 * getURLParam, calls success once and finishes the activity. callback must hold a listener before
 * the activity starts, and it is cleared after one delivery, so onDestroy reports a cancel only
 * when no success came first.
 */
package com.belvavex.alibc.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.belvavex.alibc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class WebviewActivity extends Activity {
    /**
     * Static, so it outlives any one activity instance; it is set to null after a success or a
     * cancel, so a listener is told at most once.
     */
    public static CallbackInter callback;
    public interface CallbackInter {
        void success(String code, String state);
        void fail(String e);
    }

    @Override
    protected void onDestroy() {
        // A callback that is still set here means no URL with both code and state was seen, so the
        // flow is reported as cancelled.
        if(callback != null) {
            callback.fail("cancel auth");
            callback = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Every entry of the optional bundle is copied into the map; a missing bundle just leaves
        // the map empty.
        Bundle arguments = intent.getBundleExtra("arguments");
        HashMap<String, Object> params = new HashMap<>();
        if(arguments != null) {
            for (String key : arguments.keySet()) {
                params.put(key, arguments.get(key));
            }
        }

        WebView webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // These settings are applied before openUrl starts loading, so the first page already runs
        // with them.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        openUrl(url, webView, params);
    }
    /**
     * Returns the decoded value of the first query pair whose decoded key equals name, or an empty
     * string if no pair matches or the matching pair has no '='. The query is everything after the
     * first '?'; with no '?', indexOf gives -1 and the whole URL is scanned. Example: name "state"
     * and x?code=a%20b&state=9 give the pairs code=a%20b and state=9, so the result is 9.
     */
    public String getURLParam(String name, String url) {
        String value = "";

        try {
            int index = url.indexOf("?");
            String query = url.substring( index + 1 );
            String[] pairs = query.split("&");
            for (String pair: pairs) {
                String[] kv = pair.split("=");
                if (kv.length > 0) {
                    String key = URLDecoder.decode(kv[0], "UTF-8");
                    if (key.equals(name)) {
                        if (kv.length > 1) {
                            value = URLDecoder.decode(kv[1], "UTF-8");
                        }
                        // Stops at the first matching key, so a repeated key yields its first
                        // value.
                        break;
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return value;
    }
    private void openUrl(String url, WebView webView, HashMap<String, Object> params) {
        WebViewClient successWebViewClientCallback = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("devtag444", url);
                // onLoadResource runs the same check. Because callback is nulled after success,
                // whichever path sees the URL first reports it, and the other path only calls
                // finish.
                if(url.contains("code=")&&url.contains("state=")){
                    String code = getURLParam("code",url);
                    String state = getURLParam("state",url);
                    Log.e("devtag99999999999", code + ",,,," + state );
                    if (callback != null) {
                        callback.success(code, state);
                        callback = null;
                    }
                    // finish leads to onDestroy, where callback is already null, so no cancel
                    // follows a success.
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.e("devtag222", url);
                if(url.contains("code=")&&url.contains("state=")){
                    String code = getURLParam("code",url);
                    String state = getURLParam("state",url);
                    Log.e("devtag555555", code + ",,,," + state );
                    if (callback != null) {
                        callback.success(code, state);
                        callback = null;
                    }
                    finish();
                }
            }
        };
        // Trade results are ignored; only the WebViewClient above produces an outcome.
        AlibcTradeCallback successTradeCallback = new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        };
        // The SDK loads url into the given WebView with the client above, so the code-and-state
        // check runs on each URL that WebView loads.
        AlibcTrade.openByUrl(
                this,
                "",
                url, //url
                webView,//webview
                successWebViewClientCallback,//webviewclient
                new WebChromeClient(),
                new AlibcShowParams(),
                new AlibcTaokeParams("", "", ""),//taokeparams
                null,
                successTradeCallback//tradecallback
        );
    }
}
