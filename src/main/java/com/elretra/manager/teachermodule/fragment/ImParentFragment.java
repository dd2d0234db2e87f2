/*
 * Builds an expandable list of class groups, each holding student rows, and opens a chat screen
 * when a student row is tapped. Nothing is loaded in initData. The list is built only when a
 * sticky EventBus message with code 700002 reaches receiveEventBus, which can happen at
 * registration if such an event was already posted. loadParentList reads class and per-class
 * student lists through ImChatUtils and flags each student by whether getBoundParents returns any
 * entries. It stores the groups in a static list that the click, expand and collapse callbacks
 * index by position. A child click updates or adds a recent-contact record, posts the read state
 * with code 202, then starts SocketContactActivity.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.event.EventMessage;
import com.elretra.manager.commonmodule.utils.LogUtils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.SocketContactActivity;
import com.elretra.manager.teachermodule.adapter.ImParentExpandableAdapter;
import com.elretra.manager.teachermodule.response.ClassModel;
import com.elretra.manager.teachermodule.response.ImParentModel;
import com.elretra.manager.teachermodule.utils.ImChatUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImParentFragment extends BaseFragment implements ExpandableListView
        .OnChildClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView
        .OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    ExpandableListView listView;
    MultiStateView stateView;
    private ImParentExpandableAdapter adapter;
    /**
     * Static, so one list is shared by every instance of this fragment and by callers of
     * getGroupList. loadParentList clears and refills it in place, so the adapter and outside
     * readers keep the same object.
     */
    private static ArrayList<ImParentModel> groupList = new ArrayList<>();

    public static ImParentFragment newInstance() {
        return new ImParentFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_im_parent;
    }

    @Override
    public void initView(View view) {
        listView = (ExpandableListView) findView(view, R.id.expandable_listview);
        stateView = (MultiStateView) findView(view, R.id.im_parent_stateview);

    }

    @Override
    public void initData() {
        // The loading state stays until a 700002 event runs loadParentList. Registering here makes
        // EventBus hand any stored sticky EventMessage to receiveEventBus at once.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves expand and collapse to the list's default handling, which then
        // calls onGroupExpand or onGroupCollapse.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int
            childPosition, long id) {
        int type;
        String studentId = groupList.get(groupPosition).getParentModels().get(childPosition)
                .getId();
        // A student with no bound parents gets only a toast. Returning true consumes the click, so
        // no recent record is written and no chat opens.
        if (ImChatUtils.getBoundParents(getActivity(), studentId, 0).size() == 0) {
            ToastUtils.show(listView, "此学生未绑定家长，暂时不能聊天");
            return true;
        }
        // A known recent contact has its timestamp refreshed and its third updateRecent argument
        // set to "0". A new one is added with role 2 if isContactOfRole matches role "2",
        // otherwise role 3.
        if (ImChatUtils.isRecentContact(getActivity(), studentId)) {
            ImChatUtils.updateRecent(getActivity(), studentId, "0", String
                    .valueOf(System.currentTimeMillis()));
        } else {
            if (ImChatUtils.isContactOfRole(getActivity(), studentId, String.valueOf(2))) {
                ImChatUtils.addRecent(getActivity(), studentId, 2, 0, String.valueOf(System
                        .currentTimeMillis()));
            } else {
                ImChatUtils.addRecent(getActivity(), studentId, 3, 0, String.valueOf(System
                        .currentTimeMillis()));
            }
        }
        // is_show is always the negation of isAllRead, checked after the recent record has been
        // written.
        Bundle msg = new Bundle();
        if (ImChatUtils.isAllRead(getActivity())) {
            msg.putBoolean("is_show", false);
            EventBus.getDefault().post(new EventMessage(202, msg));
        } else {
            msg.putBoolean("is_show", true);
            EventBus.getDefault().post(new EventMessage(202, msg));
        }
        // The chat type comes from the group's class type and is chosen independently of the role
        // used above. "2" gives 3 and any other value gives 2, so a group with class type "3"
        // opens with type 2.
        if (!groupList.get(groupPosition).getClassType().equals("2")) {
            type = 2;
        } else {
            type = 3;
        }
        Intent intent = new Intent(getActivity(), SocketContactActivity.class);
        // The row's id is passed as otherId, and name, sex and avatar are copied from the same
        // row.
        intent.putExtra("otherId", studentId);
        intent.putExtra("type", type);
        intent.putExtra("name", groupList.get(groupPosition).getParentModels().get(childPosition)
                .getName());
        intent.putExtra("sex", groupList.get(groupPosition).getParentModels().get(childPosition)
                .getSex());
        intent.putExtra("avatar", groupList.get(groupPosition).getParentModels().get
                (childPosition).getAvartar());
        startActivity(intent);
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Keeps isExpand in the shared group model in step with the list's expanded state.
        groupList.get(groupPosition).setIsExpand(false);

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        groupList.get(groupPosition).setIsExpand(true);
    }

    //加载家长列表
    private void loadParentList() {
        // Markers are inserted at the front of each non-empty list. With two classes from
        // getClassList and one from getLayeredClassList, the groups become marker, class, class,
        // marker, class: five groups.
        List<ClassModel> firstList = ImChatUtils.getClassList(getActivity());
        //添加行政班标记
        if (firstList.size() > 0) {
            firstList.add(0, new ClassModel("aa", "行政班", "3"));
        }
        List<ClassModel> layeredList = ImChatUtils.getLayeredClassList(getActivity());
        //添加分层走班标记
        if (layeredList.size() > 0) {
            layeredList.add(0, new ClassModel("bb", "分层走班", "3"));
            // Layered classes, led by their marker, are appended only when there are any.
            firstList.addAll(layeredList);
        }

        // Empty after both merges means no classes. The empty view is shown and the function
        // returns before groupList or the adapter are touched.
        if (firstList == null || firstList.size() == 0) {
            showState(true);
            return;
        } else {
            showState(false);
            // The previous groups are cleared only when new ones are about to be built.
            groupList.clear();
            for (int k = 0; k < firstList.size(); k++) {
                ImParentModel parentModel = new ImParentModel();
                parentModel.setIsChecked(false);
                parentModel.setIsExpand(false);
                parentModel.setClassId(firstList.get(k).getClassId());
                parentModel.setClassName(firstList.get(k).getClassName());
                parentModel.setClassType(firstList.get(k).getClassType());
                List<ImParentModel.ParentModel> parentModelList = ImChatUtils.getParentList(getActivity(),
                        firstList.get(k).getClassId(), firstList.get(k).getClassType());
                // The cast requires getParentList to return an ArrayList. The group holds this
                // same list object, so the setJihuo calls below change the entries it keeps.
                parentModel.setParentModels((ArrayList<ImParentModel.ParentModel>)
                        parentModelList);
                // Counts students with at least one bound parent. In a class of 30 where 12 have
                // bound parents, jihuoCount is 12 and the other 18 are flagged false.
                int yijihuoCount = 0;
                for (int x = 0; x < parentModelList.size(); x++) {
                    String studentId = parentModelList.get(x).getId();
                    if (ImChatUtils.getBoundParents(getActivity(), studentId, 0).size() == 0) {
                        parentModelList.get(x).setJihuo(false);
                    } else {
                        parentModelList.get(x).setJihuo(true);
                        yijihuoCount++;
                    }
                }
                parentModel.setJihuoCount(yijihuoCount);
                groupList.add(parentModel);
            }

            // A new adapter and a fresh set of listeners are attached on every load.
            adapter = new ImParentExpandableAdapter(getActivity(), groupList);
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(this);
            listView.setOnGroupClickListener(this);
            listView.setOnGroupExpandListener(this);
            listView.setOnGroupCollapseListener(this);
        }

        // Only a lone group is expanded automatically. With more groups, all start collapsed, as
        // set by setIsExpand(false) above.
        if (groupList.size() == 1) {//只有一个班级默认展开
            listView.expandGroup(0);
        }
    }

    public static ArrayList<ImParentModel> getGroupList() {
        // Returns the shared static list itself, so changes made by a caller are seen by this
        // fragment's callbacks.
        return groupList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage event) {
        // Runs on the main thread. Every code is logged, but only 700002 rebuilds the list.
        LogUtils.log("parent event bus code = " + event.getCode());
        if (event.getCode() == 700002) {
            loadParentList();
        }
    }

    private void showState(boolean empty) {
        // The empty view hides its icon and shows the no-parents text. Otherwise the content view
        // replaces the loading state.
        if (empty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R
                    .id.empty_icon_text)).setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R
                    .id.empty_text)).setText("暂无家长列表");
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
