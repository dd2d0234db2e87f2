/*
 * Holds ARouter provider interfaces; callers fetch an implementation by path with navigation and
 * cast it to one of these types.
 */
package com.elretra.manager.commonmodule.utils;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Services found by route.
 */
public class RouterServiceProvider {

    public interface InitFlavorsHost extends IProvider {
        String initWebViewHost(int appVersion);
    }

    /**
     * AppInitializer casts both the region-id and the user-host services to this type and reads
     * getRegionId from each.
     */
    public interface InitFlavorsRegionID extends IProvider {
        String getRegionId();
    }

    public interface TeacherAppExit extends IProvider {
        void exitApp();
    }

    public interface ParentAppExit extends IProvider {
        void exitApp();
    }
}
