package com.elretra.manager.parentmodule.activity;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.fragment.StudentActiveTabFragment;

/**
 * Shows the student activity page of the "url" extra in a web tab; back walks the tab's page
 * history before the screen closes.
 */
public class StudentActiveMainActivity extends BaseActivity {
    private BackPressHandler backPressHandler;

    /**
     * Returns true when the screen may close.
     */
    public interface BackPressHandler {
        boolean onBackPressed();
    }

    public void registerBackPressHandler(BackPressHandler handler) {
        backPressHandler = handler;
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.activity_student_active;
    }

    @Override
    public void initData() {
        if (getSupportFragmentManager().findFragmentById(AppResources.IdRes.active_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.IdRes.active_container, StudentActiveTabFragment.newInstance(getIntent().getStringExtra("url")))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressHandler == null || backPressHandler.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
