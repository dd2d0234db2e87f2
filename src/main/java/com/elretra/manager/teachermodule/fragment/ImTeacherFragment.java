/*
 * Shows the teacher contacts sorted by first letter, with a letter sidebar for jumping and a
 * pinned section header that moves with scrolling, and opens a chat with a tapped teacher. The
 * list is filled only by refreshList, run when a sticky EventBus message with code 700002 arrives.
 * It loads teachers through ImChatUtils into teacherList, normalizes each first_letter, sorts with
 * PinyinComparator and builds a new TeacherListAdapter. The item click, sidebar and scroll
 * listeners all index teacherList or the adapter by row position, so they depend on the sort done
 * before the adapter is built. Tapping a teacher records a recent contact with role 1, posts the
 * code-202 read state and starts SocketContactActivity.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.event.EventMessage;
import com.elretra.manager.commonmodule.utils.LogUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.SocketContactActivity;
import com.elretra.manager.teachermodule.adapter.TeacherListAdapter;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.utils.ImChatUtils;
import com.elretra.manager.teachermodule.utils.PinyinComparator;
import com.elretra.manager.teachermodule.utils.SideBar;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImTeacherFragment extends BaseFragment implements View.OnClickListener {
    ListView listView;
    SideBar sideBar;
    TextView dialogText;
    LinearLayout topLayout;      //顶部固定布局
    TextView topChar;
    MultiStateView stateView;
    /**
     * Replaced by loadTeachers on each refresh and sorted in place; list view positions are
     * positions in this list.
     */
    private List<TeacherModel.TeacherEntity> teacherList;

    private PinyinComparator pinyinComparator;
    private TeacherListAdapter adapter;

    /**
     * First visible row from the previous onScroll call. Starting at -1 makes the first call
     * always reset the header.
     */
    private int lastScrollPosition = -1;

    private List<TeacherModel.TeacherEntity> loadTeachers() {
        teacherList = ImChatUtils.getTeacherList(getActivity());
        return teacherList;
    }

    public static ImTeacherFragment newInstance() {
        return new ImTeacherFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_im_teacher;
    }

    @Override
    public void initView(View view) {
        listView = (ListView) findView(view, R.id.country_lvcountry);
        sideBar = (SideBar) findView(view, R.id.sidrbar);
        dialogText = (TextView) findView(view, R.id.dialog);
        topLayout = (LinearLayout) findView(view, R.id.top_layout);
        topChar = (TextView) findView(view, R.id.top_char);
        stateView = (MultiStateView) findView(view, R.id.im_teacher_stateview);
    }

    @Override
    public void initData() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // The sidebar stays hidden until refreshList finds teachers.
        sideBar.setVisibility(View.GONE);
        sideBar.setTextView(dialogText);
        EventBus.getDefault().register(this);

        // Attached once here. It reads teacherList at click time, so it follows whatever the
        // latest refresh loaded.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String teacherId = String.valueOf(teacherList.get(position).getUser_id());
                // A known recent contact has its timestamp refreshed with "0" as the third
                // argument; an unknown one is added with role 1.
                if (ImChatUtils.isRecentContact(getActivity(), teacherId)) {
                    ImChatUtils.updateRecent(getActivity(), teacherId, "0", String.valueOf(System
                            .currentTimeMillis()));
                } else {
                    ImChatUtils.addRecent(getActivity(), teacherId, 1, 0, String.valueOf(System
                            .currentTimeMillis()));

                }
                Bundle msg = new Bundle();
                if (ImChatUtils.isAllRead(getActivity())) {
                    msg.putBoolean("is_show", false);
                    EventBus.getDefault().post(new EventMessage(202, msg));
                } else {
                    msg.putBoolean("is_show", true);
                    EventBus.getDefault().post(new EventMessage(202, msg));
                }

                Intent intent = new Intent(getActivity(), SocketContactActivity.class);
                intent.putExtra("otherId", teacherId);
                intent.putExtra("type", 1);
                intent.putExtra("name", teacherList.get(position).getName());
                // Sex is sent as a String by concatenating with an empty string.
                intent.putExtra("sex", teacherList.get(position).getSex() + "");
                intent.putExtra("avatar", teacherList.get(position).getAvatar());
                startActivity(intent);
            }
        });
    }

    private void computeFirstLetters() {
        for (TeacherModel.TeacherEntity item : teacherList) {
            // A null or empty letter becomes "#". Any other keeps only its first character in
            // upper case, so "zh" becomes "Z".
            if (TextUtils.isEmpty(item.getFirst_letter())) {
                item.setFirst_letter("#");
            } else {
                item.setFirst_letter(item.getFirst_letter().substring(0, 1).toUpperCase());
            }
        }
    }

    void refreshList() {
        loadTeachers();
        // With teachers, the content view, sidebar and header are shown. Letters are normalized,
        // the list is sorted, and only then is a new adapter built on it.
        if (teacherList.size() > 0) {
            showState(false);
            sideBar.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            computeFirstLetters();
            pinyinComparator = new PinyinComparator();
            Collections.sort(teacherList, pinyinComparator);
            adapter = new TeacherListAdapter(getActivity(), teacherList);
            listView.setAdapter(adapter);
        } else {
            // With none, the empty view shows and the header hides; the sidebar keeps its current
            // visibility.
            showState(true);
            topLayout.setVisibility(View.GONE);
        }
        // Both listeners are replaced on every refresh, even when the list is empty and adapter
        // may still be null.
        setupSideBarAndScroll();
    }

    private void setupSideBarAndScroll() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar
                .OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row of the touched letter's section. -1 means no teacher has
                // that letter, so the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                if (adapter == null)
                    return;

                // section is a character code, later cast to char for the header. -1 hides the
                // header.
                int section = adapter.getSectionForPosition(firstVisibleItem);
                if (section == -1) {
                    topLayout.setVisibility(View.GONE);
                    return;
                }

                // The first row of the next item's section; it equals that item's position only
                // when the next item starts a new section (-1 past the end).
                int nextSectionPosition = adapter.getPositionForSection(adapter.getSectionForPosition(firstVisibleItem + 1));

                //第一个可见项改变时，复位顶部布局并更新字母
                if (firstVisibleItem != lastScrollPosition) {
                    // When the first visible row changes, the header's top margin returns to 0 and
                    // its letter is set from section, undoing any earlier push.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                            topLayout.getLayoutParams();
                    layoutParams.topMargin = 0;
                    topLayout.setLayoutParams(layoutParams);
                    topChar.setText(String.valueOf((char) section));
                }

                // The next row opens a new section, so the header is pushed up as the first row
                // leaves. With a 60 px header and the first row's bottom at 25 px, topMargin
                // becomes -35. Once bottom reaches 60, the margin goes back to 0.
                if (nextSectionPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();     //整个top layout
                        int bottom = childView.getBottom();     //第一个item的bottom
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                                topLayout.getLayoutParams();
                        //当item没有完全滑上去的时候，做移动
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;     //负的
                            layoutParams.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(layoutParams);
                        } else {
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                topLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                // Remembered so the reset above runs only when the first visible row changes.
                lastScrollPosition = firstVisibleItem;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage event) {
        LogUtils.log("teacher event bus code = " + event.getCode());
        // Only 700002 refreshes. Because of sticky delivery, this can run inside the register call
        // in initData, before the item click listener is attached.
        if (event.getCode() == 700002) {
            refreshList();
        }
    }

    private void showState(boolean empty) {
        // The empty view hides its icon and shows the no-teachers text. Otherwise the content view
        // replaces the loading state.
        if (empty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R
                    .id.empty_icon_text)).setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R
                    .id.empty_text)).setText("暂无老师列表");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in initData, done before the superclass teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
