package com.elretra.manager.teachermodule.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.event.EventMessage;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.teachermodule.utils.ImSocket;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs the teacher out: the IM socket closes and the stored session ends, so the next start goes to the login screen.
 */
@Route(path = "/teacher/ITeacherExitService")
public class TeacherExitService implements RouterServiceProvider.TeacherAppExit {
    private Context context;

    @Override
    public void exitApp() {
        ImSocket.getInstance().close();
        EventBus.getDefault().removeStickyEvent(EventMessage.class);
        UserManager.getInstance().clear(context);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
