/*
 * Starts BaseApplication in tests after putting SoLoader in test mode and resetting ARouter's
 * static init flags and route store.
 */
package com.elretra.manager.commonmodule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.soloader.SoLoader;
import org.robolectric.util.ReflectionHelpers;

/** The application Robolectric starts in tests: Fresco without native libraries, ARouter initialised anew each test. */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ClassLoader loader = getClass().getClassLoader();
        // Done before super.onCreate, so start-up finds ARouter uninitialised, not as an earlier
        // application left these static fields.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ReflectionHelpers.setStaticField(
                ReflectionHelpers.loadClass(loader, "com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
        ReflectionHelpers.callStaticMethod(loader, "com.alibaba.android.arouter.core.Warehouse", "clear");
        super.onCreate();
    }
}
