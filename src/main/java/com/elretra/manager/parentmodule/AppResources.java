package com.elretra.manager.parentmodule;

import com.elretra.manager.qingzhou.R;

/**
 * The resources that the parent module reads.
 */
public class AppResources {

    public static class LayoutRes {
        public static final int active_web_view_layout = R.layout.active_web_view_layout;
        public static final int activity_student_active = R.layout.activity_student_active;
        public static final int activity_wrong_course_list = R.layout.activity_wrong_course_list;
        public static final int fragment_wrongquestion = R.layout.fragment_wrongquestion;
        public static final int item_wrong_lianxilist = R.layout.item_wrong_lianxilist;
        public static final int item_wrong_question = R.layout.item_wrong_question;
        public static final int item_wrongquestion = R.layout.item_wrongquestion;
        public static final int item_wrong_lianxierror = R.layout.item_wrong_lianxierror;
    }

    public static class IdRes {
        public static final int mRefresh = R.id.mRefresh;
        public static final int mWebView = R.id.mWebView;
        public static final int active_container = R.id.active_container;
        public static final int wrong_course_title = R.id.wrong_course_title;
        public static final int wrong_course_tabs = R.id.wrong_course_tabs;
        public static final int wrong_kind_tabs = R.id.wrong_kind_tabs;
        public static final int wrong_course_pager = R.id.wrong_course_pager;
        public static final int multiStateView = R.id.multiStateView;
        public static final int mWrongQuestionRefresh = R.id.mWrongQuestionRefresh;
        public static final int mRecycleWrong = R.id.mRecycleWrong;
        public static final int item_wronglx_avatar = R.id.item_wronglx_avatar;
        public static final int item_wronglx_name = R.id.item_wronglx_name;
        public static final int item_wronglx_time = R.id.item_wronglx_time;
        public static final int item_wronglx_img = R.id.item_wronglx_img;
        public static final int item_wronglx_content = R.id.item_wronglx_content;
        public static final int item_wronglx_timestartend = R.id.item_wronglx_timestartend;
        public static final int item_wronglx_errortext = R.id.item_wronglx_errortext;
        public static final int item_wronglx_erroritemrecycle = R.id.item_wronglx_erroritemrecycle;
        public static final int item_wronglx_error = R.id.item_wronglx_error;
        public static final int item_wrong_title = R.id.item_wrong_title;
        public static final int item_wrong_time = R.id.item_wrong_time;
        public static final int item_wrong_right = R.id.item_wrong_right;
    }

    public static class StringRes {
        public static final int icon_error_ben = R.string.icon_error_ben;
    }

    public static class ColorRes {
    }

    public static class DrawableRes {
        public static final int wrong_lianxierror_red = R.drawable.wrong_lianxierror_red;
        public static final int wrong_lianxierror_yellow = R.drawable.wrong_lianxierror_yellow;
    }
}
