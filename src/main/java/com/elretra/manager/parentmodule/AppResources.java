package com.elretra.manager.parentmodule;

import com.elretra.manager.qingzhou.R;

/**
 * The resources that the parent module reads.
 */
public class AppResources {

    public static class LayoutRes {
        public static final int active_web_view_layout = R.layout.active_web_view_layout;
        public static final int activity_student_active = R.layout.activity_student_active;
    }

    public static class IdRes {
        public static final int mRefresh = R.id.mRefresh;
        public static final int mWebView = R.id.mWebView;
        public static final int active_container = R.id.active_container;
    }

    public static class StringRes {
    }

    public static class ColorRes {
    }

    public static class DrawableRes {
    }
}
