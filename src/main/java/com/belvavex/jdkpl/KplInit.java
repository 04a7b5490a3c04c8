/*
 * Registers KplLogin as the uni-app module "FFX-Kpl" on main-process start and stores the
 * Application in KplLogin's static field, which its methods need; sub-processes only store the
 * Application.
 */
package com.belvavex.jdkpl;

import android.app.Application;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class KplInit implements UniAppHookProxy {
    @Override
    public void onSubProcessCreate(Application app) {
        KplLogin.application = app;
    }

    @Override
    public void onCreate(Application application) {
        try {
            UniSDKEngine.registerUniModule("FFX-Kpl", KplLogin.class);
            KplLogin.application = application;
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
