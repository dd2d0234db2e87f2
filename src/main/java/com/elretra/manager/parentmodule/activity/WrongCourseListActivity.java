/*
 * Loads the student's courses, adds one course tab per course in list order, and on each course
 * selection rebuilds the pager with exercise, exam and lesson pages for that course. Because tabs
 * are added in the same order as the courses list, a tab's position indexes its course directly.
 * The listener is registered in initViews, before the data arrives. Adding the first tab to an
 * empty TabLayout selects it, so course 0's pages appear as soon as the list loads.
 */
package com.elretra.manager.parentmodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.fragment.WrongKaoShiFragment;
import com.elretra.manager.parentmodule.fragment.WrongLianXiFragment;
import com.elretra.manager.parentmodule.fragment.WrongQuestionFragment;
import com.elretra.manager.parentmodule.response.WrongCourseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The error book (home app 48, with function_name): the student's courses as tabs and, for the one
 * chosen, its exercises, exams (all exam types, "0") and lessons.
 */
public class WrongCourseListActivity extends BaseActivity {
    /**
     * Titles of the three pages, in the same index order that getItem builds them.
     */
    private static final String[] TITLES = {"练习", "考试", "课堂"};
    /**
     * Filled once in onSuccess; its order matches the course tabs.
     */
    private final List<WrongCourseModel.ListBean> courses = new ArrayList<>();
    private String functionName;
    private TabLayout courseTabs;
    private ViewPager pager;

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.activity_wrong_course_list;
    }

    @Override
    public void initViews() {
        // Kept in a field because every page of every course receives it.
        functionName = getIntent().getStringExtra("function_name");
        ((TextView) findView(AppResources.IdRes.wrong_course_title)).setText(functionName);
        courseTabs = (TabLayout) findView(AppResources.IdRes.wrong_course_tabs);
        pager = (ViewPager) findView(AppResources.IdRes.wrong_course_pager);
        ((TabLayout) findView(AppResources.IdRes.wrong_kind_tabs)).setupWithViewPager(pager);
        courseTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions stay valid because tabs are only ever appended, in courses order.
                showCourse(courses.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void initData() {
        // A second call would append the same courses and tabs again, since nothing clears them
        // first.
        HttpRequestBuilder.create(this, "exercise/course_list").with(this)
                .addHeader("k12av", "1.1")
                .build().execute(new HttpCallback<BaseModel<WrongCourseModel>>() {
            @Override
            public void onSuccess(BaseModel<WrongCourseModel> model) {
                // A null list throws in addAll; an empty list adds no tabs and leaves the pager
                // empty.
                courses.addAll(model.getData().getList());
                for (WrongCourseModel.ListBean course : courses) {
                    courseTabs.addTab(courseTabs.newTab().setText(course.getCourse_name()));
                }
            }

            @Override
            public void onNoData(ws_ret ret) {
                // The no-data and failure paths only toast and leave both tab rows and the pager
                // empty.
                showToast("暂无课程");
            }

            @Override
            public void onFail(ws_ret ret) {
                showToast(ret.getMsg());
            }
        });
    }

    /**
     * A new adapter for each course, so the three tabs are made anew for it.
     */
    private void showCourse(final WrongCourseModel.ListBean course) {
        // Captured as finals because getItem runs later, whenever the pager needs a page.
        final String id = course.getCourse_id();
        final String name = course.getCourse_name();
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 falls through to the lesson page, though getCount
                // limits positions to 0 through 2.
                return position == 0 ? WrongLianXiFragment.newInstance(id, functionName, name)
                        : position == 1 ? WrongKaoShiFragment.newInstance(id, "0", functionName, name)
                        : WrongQuestionFragment.newInstance(id, functionName, name);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }
}
