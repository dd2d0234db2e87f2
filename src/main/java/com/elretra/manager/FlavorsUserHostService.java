/*
 * Routed service whose getRegionId returns the user-center host from the shared
 * AppConfig.userHost. When that field is null or empty, it first sets a fixed default host. init
 * does nothing.
 */
package com.elretra.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;

/**
 * Description: 定制版 用户中心服务器域名
 */

@Route(path = "/splash/IFlavorsUserHostService")
public class FlavorsUserHostService implements RouterServiceProvider.InitFlavorsRegionID {

    @Override
    public String getRegionId() {
        // A non-empty host, such as the one K12SplashActivity.initAppConfig sets at startup, is
        // kept as is.
        if (TextUtils.isEmpty(AppConfig.userHost)) {
            AppConfig.userHost = "http://www.edu-platform.example/";
        }
        return AppConfig.userHost;
    }


    /**
     * 初始化
     */
    @Override
    public void init(Context context) {

    }
}
