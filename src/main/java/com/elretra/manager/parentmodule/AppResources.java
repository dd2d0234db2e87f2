package com.elretra.manager.parentmodule;

import com.elretra.manager.qingzhou.R;

/**
 * The resources that the parent module reads.
 */
public class AppResources {

    public static class LayoutRes {
    }

    public static class IdRes {
    }

    public static class StringRes {
    }

    public static class ColorRes {
    }

    public static class DrawableRes {
    }
}
