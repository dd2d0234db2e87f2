/*
 * Screen shown after logout: on opening it ends the current role's app session, then waits for its
 * button, which returns to LoginActivity and closes this screen.
 */
package com.elretra.manager.loginmodule;

import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.UserManager;

@Route(path = "/loginK/LoginOutActivity")
public class LoginOutActivity extends BaseActivity {
    Button exitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_out;
    }

    @Override
    public void initViews() {
        exitButton = (Button) findView(R.id.exit_login_ok);
    }

    @Override
    public void initData() {
        // User type 1 looks up the teacher exit service and any other type the parent one; if
        // ARouter finds no service, nothing is called.
        if (UserManager.getInstance().getUserType() == 1) {
            RouterServiceProvider.TeacherAppExit exit = (RouterServiceProvider.TeacherAppExit) ARouter.getInstance().build("/teacher/ITeacherExitService").navigation();
            if (exit != null) {
                exit.exitApp();
            }
        } else {
            RouterServiceProvider.ParentAppExit exit = (RouterServiceProvider.ParentAppExit) ARouter.getInstance().build("/parent/IParentExitService").navigation();
            if (exit != null) {
                exit.exitApp();
            }
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login route with this activity as the context, then finishes so that
                // back cannot return here.
                ARouter.getInstance().build("/loginK/LoginActivity").navigation(LoginOutActivity.this);
                finish();
            }
        });
    }

    /**
     * The empty body ignores the back key, so the button is the only way to leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

}
