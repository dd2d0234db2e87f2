/*
 * Writes the region id and user host from two services found by ARouter path into AppConfig, then,
 * if lookUpRoute is true, sends a GET for that region's hosts and writes the answer into AppConfig
 * too. The callback from setInitCallback is read only when the result is reported. So it must be
 * set before then: at once on the caller's thread when lookUpRoute is false, or on the main thread
 * after the request ends.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.jiang.com.library.ws_ret;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;

import java.util.Map;

/**
 * Starts the app: the region id and user centre host of this build (its flavour services), then
 * the hosts of that region from the route service at AppConfig.routeUrl. Without an answer the
 * hosts already set stand. Reports false to the InitCallback when nothing is left to wait for.
 */
public class AppInitializer {
    /**
     * Static and shared by every init call; when it is null the report is dropped.
     */
    private static InitCallback initCallback;

    public interface InitCallback {
        void onPermissionResult(boolean hasPermissions);
    }

    public static void setInitCallback(InitCallback callback) {
        initCallback = callback;
    }

    public static void init(Context context, boolean lookUpRoute) {
        // A null from navigation means no service is registered at that path, and the AppConfig
        // value stays as it was.
        RouterServiceProvider.InitFlavorsRegionID region = (RouterServiceProvider.InitFlavorsRegionID) ARouter.getInstance().build("/splash/IFlavorsRegionIdService").navigation();
        RouterServiceProvider.InitFlavorsRegionID userHost = (RouterServiceProvider.InitFlavorsRegionID) ARouter.getInstance().build("/splash/IFlavorsUserHostService").navigation();
        if (region != null) {
            AppConfig.regionId = region.getRegionId();
        }
        if (userHost != null) {
            // The user host comes from the second service's getRegionId, because both paths are
            // cast to InitFlavorsRegionID.
            AppConfig.userHost = userHost.getRegionId();
        }
        if (!lookUpRoute) {
            report();
            return;
        }
        // The region id set just above goes into the query; urlRequest makes a GET, and build adds
        // the code and token headers.
        HttpRequestBuilder.urlRequest(context, AppConfig.routeUrl + "?region_id=" + AppConfig.regionId)
                .build()
                .execute(new HttpCallback<BaseModel<Map<String, String>>>() {
                    @Override
                    public void onSuccess(BaseModel<Map<String, String>> model) {
                        Map<String, String> hosts = model.getData();
                        // A key missing from the answer sets that host to null, because Map.get
                        // returns null.
                        AppConfig.baseUrl = hosts.get("base_url");
                        AppConfig.userHost = hosts.get("user_host");
                        AppConfig.webViewHost = hosts.get("web_host");
                        AppConfig.cookieDomain = hosts.get("cookie_domain");
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        LogUtils.log("route look-up failed: " + ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // onAfter follows both success and failure, so init reports once the
                        // request is over, whatever its outcome.
                        report();
                    }
                });
    }

    private static void report() {
        if (initCallback != null) {
            initCallback.onPermissionResult(false);
        }
    }
}
