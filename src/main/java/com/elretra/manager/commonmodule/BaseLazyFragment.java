/*
 * Merges three visibility signals into visible(): onResume, setUserVisibleHint for ViewPager tabs
 * and onHiddenChanged for show and hide transactions. visible() acts only once the view exists,
 * the user-visible hint is true and the fragment is not hidden.
 */
package com.elretra.manager.commonmodule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A tab that does its first work (initLazy) only when first shown, and hears each later showing
 * (onFragmentVisible).
 */
public abstract class BaseLazyFragment extends BaseFragment {
    /**
     * Set in onViewCreated; a visibility hint that arrives before then is ignored.
     */
    private boolean viewCreated;
    /**
     * Limits initLazy to one call per fragment instance.
     */
    private boolean lazyDone;

    public void initLazy() {
    }

    public void onFragmentVisible() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps this from running before onResume, which calls visible itself.
        if (isVisibleToUser && isResumed()) {
            visible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            visible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the first display and every return from another screen; visible() filters out
        // tabs that are hidden or off screen.
        visible();
    }

    private void visible() {
        if (!viewCreated || !getUserVisibleHint() || isHidden()) {
            return;
        }
        // On the first showing initLazy runs and then onFragmentVisible; every later showing runs
        // only onFragmentVisible.
        if (!lazyDone) {
            lazyDone = true;
            initLazy();
        }
        onFragmentVisible();
    }
}
