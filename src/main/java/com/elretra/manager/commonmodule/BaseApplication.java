/*
 * Keeps the running Application in a static field for getInstance, and starts ARouter and Fresco
 * once at process start. getInstance returns null until onCreate has run. setUser stores the
 * logged-in User on this single instance.
 */
package com.elretra.manager.commonmodule;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.response.User;
import com.facebook.drawee.backends.pipeline.Fresco;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    private User user;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);
        Fresco.initialize(this);
    }

    public void setUser(User user) {
        this.user = user;
    }
}
