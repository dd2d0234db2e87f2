/*
 * Routed service that returns the region ID held in the shared AppConfig.regionId. When that field
 * is null or empty, it first fills it with a fixed default, so the static field and the return
 * value match afterwards.
 */
package com.elretra.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;

/**
 * Description: 定制版 区域ID
 */

@Route(path = "/splash/IFlavorsRegionIdService")
public class FlavorsRegionIdService implements RouterServiceProvider.InitFlavorsRegionID {

    @Override
    public String getRegionId() {
        // TextUtils.isEmpty treats both null and "" as unset. An ID that is already set, such as
        // the one K12SplashActivity writes, is returned unchanged.
        if (TextUtils.isEmpty(AppConfig.regionId)) {
            AppConfig.regionId = "1556";
            return "1556";
        }
        return AppConfig.regionId;
    }


    /**
     * 初始化
     */
    @Override
    public void init(Context context) {

    }
}
