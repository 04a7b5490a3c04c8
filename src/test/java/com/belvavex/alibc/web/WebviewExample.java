/*
 * Runs WebviewActivity once with a url and a redirect given as system properties. It prints what
 * the WebView loaded and whatever the callback receives.
 */
package com.belvavex.alibc.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belvavex.alibc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The caller's and the phone's part: opens the auth page, then lets its WebView go to the redirect.
 * mvn -q test -Dtest=WebviewExample -Durl=AUTH_URL -Dredirect=REDIRECT_URL
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewExample {
    @Test
    public void run() {
        WebviewActivity.callback = new WebviewActivity.CallbackInter() {
            @Override
            public void success(String code, String state) {
                System.out.println("success code=" + code + " state=" + state);
            }

            @Override
            public void fail(String e) {
                System.out.println("fail " + e);
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("url", System.getProperty("url"));
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        WebView webView = controller.get().findViewById(R.id.webview);
        System.out.println("loaded " + shadowOf(webView).getLastLoadedUrl());

        // An absent redirect becomes an empty string, which is fed to the client like any other
        // navigation.
        String redirect = System.getProperty("redirect", "");
        System.out.println("redirect " + redirect);
        // Treated as the page navigating, so a url with a code and a state should print success,
        // as it does in the tests.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        // A full teardown, so a run without a code ends with the callback's fail line.
        controller.pause().stop().destroy();
    }
}
