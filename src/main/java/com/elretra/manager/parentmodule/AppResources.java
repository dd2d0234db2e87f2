/*
 * Copies resource ids from the application's R class into static int constants, grouped by
 * resource type. Parent module code then reads AppResources.LayoutRes, IdRes and the other groups
 * instead of importing that R itself. Each value is read from R.*, so it always equals whatever id
 * the build assigns. Renaming or removing a resource breaks compilation here. A resource that the
 * module reads through this class needs a matching constant here, and each constant keeps the
 * resource's own name unchanged.
 */
package com.elretra.manager.parentmodule;

import com.elretra.manager.qingzhou.R;

/**
 * The resources that the parent module reads.
 */
public class AppResources {

    /**
     * Layout ids returned from getLayoutId. activity_page serves PageActivity and every subclass
     * that does not override it; activity_parent_index, activity_student_active and
     * activity_wrong_course_list serve the index, student activity and error book screens.
     */
    public static class LayoutRes {
        public static final int activity_page = R.layout.activity_page;
        public static final int activity_parent_index = R.layout.activity_parent_index;
        public static final int fragment_mine = R.layout.fragment_mine;
        public static final int fragment_parent_home_page = R.layout.fragment_parent_home_page;
        public static final int item_home_notice = R.layout.item_home_notice;
        public static final int active_web_view_layout = R.layout.active_web_view_layout;
        public static final int activity_student_active = R.layout.activity_student_active;
        public static final int activity_wrong_course_list = R.layout.activity_wrong_course_list;
        public static final int fragment_wrongquestion = R.layout.fragment_wrongquestion;
        public static final int item_wrong_lianxilist = R.layout.item_wrong_lianxilist;
        public static final int item_wrong_question = R.layout.item_wrong_question;
        public static final int item_wrongquestion = R.layout.item_wrongquestion;
        public static final int item_wrong_lianxierror = R.layout.item_wrong_lianxierror;
    }

    /**
     * View ids looked up in the inflated layouts. For example, PageActivity reads page_title,
     * page_back and page_web, and ParentIndexActivity reads main_container, main_tabs and
     * tab_home.
     */
    public static class IdRes {
        public static final int drawer_icon = R.id.drawer_icon;
        public static final int drawer_kid = R.id.drawer_kid;
        public static final int drawer_username = R.id.drawer_username;
        public static final int home_notice_rv = R.id.home_notice_rv;
        public static final int icon = R.id.icon;
        public static final int image_group = R.id.image_group;
        public static final int lin = R.id.lin;
        public static final int lin_feedback = R.id.lin_feedback;
        public static final int lin_info = R.id.lin_info;
        public static final int lin_kefu = R.id.lin_kefu;
        public static final int lin_parent_info = R.id.lin_parent_info;
        public static final int lin_safe = R.id.lin_safe;
        public static final int lin_setting = R.id.lin_setting;
        public static final int lin_zinv = R.id.lin_zinv;
        public static final int list_view = R.id.list_view;
        public static final int main_container = R.id.main_container;
        public static final int main_tabs = R.id.main_tabs;
        public static final int message_count_tv = R.id.message_count_tv;
        public static final int normal_topbar_back = R.id.normal_topbar_back;
        public static final int normal_topbar_title = R.id.normal_topbar_title;
        public static final int page_back = R.id.page_back;
        public static final int page_title = R.id.page_title;
        public static final int page_web = R.id.page_web;
        public static final int refreshLayout = R.id.refreshLayout;
        public static final int school_name_tv = R.id.school_name_tv;
        public static final int switch_user = R.id.switch_user;
        public static final int tab_home = R.id.tab_home;
        public static final int teacher_name_tv = R.id.teacher_name_tv;
        public static final int tv_name = R.id.tv_name;
        public static final int user_class_des = R.id.user_class_des;
        public static final int mRefresh = R.id.mRefresh;
        public static final int mWebView = R.id.mWebView;
        public static final int active_container = R.id.active_container;
        /**
         * WrongCourseListActivity binds these four: the title, the course tabs, the kind tabs and
         * the pager whose pages the kind tabs follow.
         */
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

    /**
     * The string, color and drawable groups work the same way, each holding only the few resources
     * the module reads.
     */
    public static class StringRes {
        public static final int icon_error_ben = R.string.icon_error_ben;
    }

    public static class ColorRes {
        public static final int _4a4a4a = R.color._4a4a4a;
    }

    public static class DrawableRes {
        public static final int wrong_lianxierror_red = R.drawable.wrong_lianxierror_red;
        public static final int wrong_lianxierror_yellow = R.drawable.wrong_lianxierror_yellow;
    }
}
