/*
 * Drives WebviewActivity under Robolectric. Each test installs a callback that records its answers
 * as strings and starts the activity with an auth url. It then feeds redirects to the WebView's
 * client and checks the recorded answers and whether the activity finishes.
 */
package com.belvavex.alibc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belvavex.alibc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private static final String AUTH_URL = "https://auth.example/authorize?client_id=1";
    /**
     * The %20 in code decodes to a space, so success reports the code a b and the state s1.
     */
    private static final String REDIRECT = "https://app.example/back?code=a%20b&state=s1";

    private final List<String> answers = new ArrayList<>();
    private ActivityController<WebviewActivity> controller;
    private WebView webView;

    @Before
    public void setUp() {
        // The callback is a static field, so it is set before the activity is built.
        WebviewActivity.callback = new WebviewActivity.CallbackInter() {
            @Override
            public void success(String code, String state) {
                answers.add("success " + code + "," + state);
            }

            @Override
            public void fail(String e) {
                answers.add("fail " + e);
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", AUTH_URL);
        // setup moves the activity to resumed; by then its WebView has loaded the url extra.
        controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        webView = controller.get().findViewById(R.id.webview);
    }

    @Test
    public void loadsTheUrlIntoItsWebView() {
        assertEquals(AUTH_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void navigationWithCodeAndStateHandsSuccessOnceAndFinishes() {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, REDIRECT);
        // A second identical navigation must not add a second success.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, REDIRECT);
        // Destroying the activity after a success must not add a cancel answer either.
        controller.destroy();
        assertEquals(List.of("success a b,s1"), answers);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void loadedResourceWithCodeAndStateHandsSuccess() {
        shadowOf(webView).getWebViewClient().onLoadResource(webView, REDIRECT);
        assertEquals(List.of("success a b,s1"), answers);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void closingWithoutCodeHandsCancel() {
        // This url has a state but no code, so it is not an answer; destroying the activity
        // afterwards reports the cancel.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://auth.example/login?state=s1");
        controller.pause().stop().destroy();
        assertEquals(List.of("fail cancel auth"), answers);
    }

    @Test
    public void getURLParamDecodesAndMissesCleanly() {
        WebviewActivity activity = controller.get();
        assertEquals("a b", activity.getURLParam("code", REDIRECT));
        assertEquals("s1", activity.getURLParam("state", REDIRECT));
        // A missing name and an empty value both give an empty string.
        assertEquals("", activity.getURLParam("missing", REDIRECT));
        assertEquals("", activity.getURLParam("code", "https://app.example/back?code="));
    }
}
