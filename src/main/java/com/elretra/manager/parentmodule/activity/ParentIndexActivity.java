/*
 * Holds the two tab fragments in one container and swaps which one is visible with show and hide
 * rather than replace, so a hidden tab keeps its views and state. The tags "home" and "mine" link
 * the tabs array to the fragment manager's own copies across recreation.
 */
package com.elretra.manager.parentmodule.activity;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.fragment.MineFragment;
import com.elretra.manager.parentmodule.fragment.ParentHomePageFragment;

/**
 * The parent's main screen: the home page and the Mine tab, one shown at a time.
 */
@Route(path = "/parent/ParentIndexActivity")
public class ParentIndexActivity extends BaseActivity {
    private Fragment[] tabs;

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.activity_parent_index;
    }

    @Override
    public void initViews() {
        // After a recreation the restored tabs stay; they are added only the first time.
        tabs = new Fragment[]{getSupportFragmentManager().findFragmentByTag("home"), getSupportFragmentManager().findFragmentByTag("mine")};
        // Only tabs[0] is checked: both fragments are added in the same transaction, so if home is
        // missing, mine is missing too.
        if (tabs[0] == null) {
            tabs = new Fragment[]{ParentHomePageFragment.newInstance(), new MineFragment()};
            // Mine is added hidden, so the home page is what shows first.
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.IdRes.main_container, tabs[0], "home")
                    .add(AppResources.IdRes.main_container, tabs[1], "mine").hide(tabs[1]).commit();
        }
        ((RadioGroup) findView(AppResources.IdRes.main_tabs)).setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than tab_home picks index 1. For tab_home, shown is 0 and 1 -
            // shown hides index 1; otherwise the reverse.
            int shown = checkedId == AppResources.IdRes.tab_home ? 0 : 1;
            getSupportFragmentManager().beginTransaction().show(tabs[shown]).hide(tabs[1 - shown]).commit();
        });
    }
}
