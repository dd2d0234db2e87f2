package com.elretra.manager.parentmodule.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.UserManager;

/**
 * Logs the parent or student out: the stored session ends, so the next start goes to the login
 * screen.
 */
@Route(path = "/parent/IParentExitService")
public class ParentExitService implements RouterServiceProvider.ParentAppExit {
    private Context context;

    @Override
    public void exitApp() {
        UserManager.getInstance().clear(context);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
