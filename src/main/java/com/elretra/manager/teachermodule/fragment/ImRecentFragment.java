/*
 * Shows the recent conversations as a list built from stored recent-contact records and each one's
 * latest message, and opens a chat when a row is tapped. reloadRecent rebuilds the list on every
 * onResume, on a "fromMsg" cmd arriving by the WEBSOCKET_ACTION broadcast, and on EventBus codes
 * 700001, 700002 and 700003. It keeps recentList and messageList index-aligned. setupAdapter
 * copies messageList into adapterList, the list the adapter holds, so one row position indexes
 * both recentList and adapterList in the click and delete callbacks. Each click, delete and resume
 * ends with a code-202 EventBus post whose is_show is the opposite of isAllRead.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.event.EventMessage;
import com.elretra.manager.commonmodule.utils.LogUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.TouchableRecyclerView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.SocketContactActivity;
import com.elretra.manager.teachermodule.adapter.ImRecentAdapter;
import com.elretra.manager.teachermodule.response.ImRecentModel;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.ImChatUtils;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ImRecentFragment extends BaseFragment {

    TouchableRecyclerView recyclerView;
    MultiStateView stateView;
    private ImRecentAdapter adapter;
    private String currentUserId;
    /**
     * Rebuilt by each reloadRecent call. adapterList is given to the adapter once and refilled in
     * place, so the adapter's reference never changes.
     */
    private ArrayList<SocketMsgModel> messageList = new ArrayList<>();
    private ArrayList<SocketMsgModel> adapterList = new ArrayList<>();

    /**
     * Reassigned on each reload. The callbacks read this field when they run, so entry i here
     * always matches row i of adapterList from the latest reload.
     */
    private List<ImRecentModel> recentList = new ArrayList<>();

    /**
     * Runs on the main thread. Only the WEBSOCKET_ACTION action with a non-null, non-empty message
     * extra reaches onSocketMessage; anything else is dropped.
     */
    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    if (message != null && !"".equals(message)) {
                        ImRecentFragment.this.onSocketMessage(message);
                    }
                }
            }
        }
    };

    public static ImRecentFragment newInstance() {
        return new ImRecentFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_im_recent;
    }

    @Override
    public void initView(View view) {
        recyclerView = (TouchableRecyclerView) findView(view, R.id.im_recent_recyclerview);
        stateView = (MultiStateView) findView(view, R.id.recent_im_stateview);
    }

    @Override
    public void initData() {
        // Every message lookup in reloadRecent passes this id as the local user.
        currentUserId = String.valueOf(TeacherUtils.getLoginInfo(getActivity()).getUser_id());
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION");     //注册接收广播
        // Registered on the activity, so onDestroy must unregister it from the same activity.
        getActivity().registerReceiver(socketReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("recent fragment onresume");
        // Reloads on every return to the screen, then posts the current read state with code 202.
        reloadRecent();
        Bundle msg = new Bundle();
        if (ImChatUtils.isAllRead(getActivity())) {
            msg.putBoolean("is_show", false);
            EventBus.getDefault().post(new EventMessage(202, msg));
        } else {
            msg.putBoolean("is_show", true);
            EventBus.getDefault().post(new EventMessage(202, msg));
        }
    }

    // 重新获取最新聊天列表
    private void reloadRecent() {
        messageList.clear();
        // Each entry's role picks the lookup: 1 uses getTeacherMessage, 2 getParentMessage, 3
        // getClassParentMessage.
        recentList = ImChatUtils.getRecentList(getActivity());

        SocketMsgModel socketMsgModel = new SocketMsgModel();
        int len = recentList.size();
        for (int i = 0; i < len; i++) {
            // 按会话角色取对应的消息
            if (recentList.get(i).getRole() == 1) {
                socketMsgModel = ImChatUtils.getTeacherMessage(getActivity(), currentUserId, recentList.get(i)
                        .getId());
            } else if (recentList.get(i).getRole() == 2) {
                socketMsgModel = ImChatUtils.getParentMessage(getActivity(), currentUserId, recentList.get(i)
                        .getId());
            } else if (recentList.get(i).getRole() == 3) {
                socketMsgModel = ImChatUtils.getClassParentMessage(getActivity(), currentUserId, recentList.get(i)
                        .getId());
            }
            // 设置未读消息数量
            socketMsgModel.setUnreadCount(recentList.get(i).getUnReadCount());
            // Nameless entries are removed from recentList itself, and i and len step back so the
            // shifted entry is not skipped. For [A, B, C] with B nameless, B goes at i=1, i
            // returns to 0, the next pass reads C at 1, and recentList [A, C] lines up with
            // messageList.
            if (TextUtils.isEmpty(socketMsgModel.getName())) {
                recentList.remove(i);
                i--;
                len--;
            } else {
                messageList.add(socketMsgModel);
            }
        }
        // Hands the rebuilt messages to the list, or shows the empty view if none survived.
        setupAdapter();
    }

    // 显示空数据类
    private void showState(boolean empty) {
        if (empty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R
                    .id.empty_icon_text)).setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R
                    .id.empty_text)).setText("暂无最近会话");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    private void setupAdapter() {
        // An empty result shows the empty view but leaves adapterList and the adapter as they
        // were.
        if (messageList == null || messageList.size() == 0) {
            showState(true);
        } else {
            adapterList.clear();
            adapterList.addAll(messageList);
            showState(false);
            // The layout manager, adapter and both listeners are created only the first time.
            // Later reloads only notify, since the adapter already holds adapterList.
            if (adapter == null) {
                LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                adapter = new ImRecentAdapter(getActivity(), adapterList);
                adapter.setOnDeleteListener(new ImRecentAdapter.OnRecentDeleteListener() {
                    @Override
                    public void onDelete(int position) {
                        // The stored record is deleted first. The same position is then removed
                        // from adapterList and recentList to keep them aligned, and reset runs
                        // before the adapter is notified.
                        ImChatUtils.deleteRecent(getActivity(), recentList.get(position).getId());
                        adapterList.remove(position);
                        recentList.remove(position);
                        adapter.reset();
                        adapter.notifyDataSetChanged();
                        // Removing the last row switches to the empty view.
                        if (adapterList == null || adapterList.size() == 0) {
                            showState(true);
                        }
                        Bundle msg = new Bundle();
                        if (ImChatUtils.isAllRead(getActivity())) {
                            msg.putBoolean("is_show", false);
                            EventBus.getDefault().post(new EventMessage(202,
                                    msg));
                        } else {
                            msg.putBoolean("is_show", true);
                            EventBus.getDefault().post(new EventMessage(202,
                                    msg));
                        }
                    }
                });
                adapter.setOnItemClickListener(new ImRecentAdapter.OnRecentClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Opening a conversation refreshes its timestamp and passes "0" as the
                        // third updateRecent argument before isAllRead is checked.
                        ImChatUtils.updateRecent(getActivity(), recentList.get(position).getId(), "0",
                                String.valueOf(System.currentTimeMillis()));
                        Bundle msg = new Bundle();
                        if (ImChatUtils.isAllRead(getActivity())) {
                            msg.putBoolean("is_show", false);
                            EventBus.getDefault().post(new EventMessage(202,
                                    msg));
                        } else {
                            msg.putBoolean("is_show", true);
                            EventBus.getDefault().post(new EventMessage(202,
                                    msg));
                        }
                        Intent intent = new Intent(getActivity(), SocketContactActivity.class);
                        intent.putExtra("otherId", recentList.get(position).getId());
                        // type is the entry's stored role, while name, sex and avatar come from
                        // the message model at the same position.
                        intent.putExtra("type", recentList.get(position).getRole());
                        intent.putExtra("name", adapterList.get(position).getName());
                        intent.putExtra("sex", adapterList.get(position).getSex());
                        intent.putExtra("avatar", adapterList.get(position).getAvatar());
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                LogUtils.log("im recent adapter notifyDataSetChanged");
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void onSocketMessage(String msg) {
        // Socket text goes straight to the parser.
        parseSocketMessage(msg);
    }

    public void parseSocketMessage(String msg) {
        LogUtils.log("RecentContactFragment msg = " + msg);
        try {
            JSONObject o = new JSONObject(msg);
            // Only cmd "fromMsg" reloads. Text that is not valid JSON throws, and the exception is
            // only printed; other cmd values are ignored.
            if ("fromMsg".equals(o.optString("cmd"))) {
                reloadRecent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sticky and on the main thread, so a stored EventMessage is delivered as soon as initData
     * registers. Codes 700001, 700003 and 700002 all reload; others do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage event) {
        if (event.getCode() == 700001) {
            LogUtils.log("receiveEventBus");
            reloadRecent();
        } else if (event.getCode() == 700003) {
            reloadRecent();
        } else if (event.getCode() == 700002) {
            reloadRecent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and still calls getActivity to unregister the receiver added
        // in initData.
        getActivity().unregisterReceiver(socketReceiver);
        EventBus.getDefault().unregister(this);
    }
}
