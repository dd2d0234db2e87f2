/*
 * Routed service that picks the WebView server host from an app version number. It writes the
 * choice into the shared static AppConfig.webViewHost and returns the same value, so the caller
 * and any later reader of AppConfig see one host. init does nothing.
 */
package com.elretra.manager;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.LogUtils;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;

/**
 * Description: 定制版 WebView 服务器域名
 */

@Route(path = "/splash/IFlavorsHostService")
public class FlavorsHostService implements RouterServiceProvider.InitFlavorsHost {

    /**
     * 按应用版本初始化 WebView 域名
     *
     * @param appVersion
     */
    @Override
    public String initWebViewHost(int appVersion) {
        LogUtils.log("initWebViewHost  " + appVersion);
        // Only versions 1 and 2 have their own hosts. Any other value, including 0 or a negative
        // number, falls through to the default host.
        if (appVersion == 1) {
            AppConfig.webViewHost = "http://b.edu-platform.example/";
        } else if (appVersion == 2) {
            AppConfig.webViewHost = "http://c.edu-platform.example/";
        } else {
            AppConfig.webViewHost = "http://s.edu-platform.example/";
        }
        return AppConfig.webViewHost;
    }


    /**
     * 初始化
     */
    @Override
    public void init(Context context) {

    }
}
