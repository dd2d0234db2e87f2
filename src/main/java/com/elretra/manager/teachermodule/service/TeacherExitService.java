package com.elretra.manager.teachermodule.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.UserManager;

/**
 * Logs the teacher out: the stored session ends, so the next start goes to the login screen.
 */
@Route(path = "/teacher/ITeacherExitService")
public class TeacherExitService implements RouterServiceProvider.TeacherAppExit {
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
