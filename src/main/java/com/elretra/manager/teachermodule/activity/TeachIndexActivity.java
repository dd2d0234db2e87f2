/*
 * The teacher's home screen holds three tab fragments in one container and switches between them
 * by show and hide, so each tab keeps its state. initData registers on the event bus and starts
 * the contacts request. It then connects the IM socket at once, without waiting for the answer.
 * The request's onAfter posts the sticky 700002 event, so the tabs build their lists from whatever
 * the store holds at that moment. onDestroy undoes the registration and closes the socket.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.event.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.ImParentFragment;
import com.elretra.manager.teachermodule.fragment.ImRecentFragment;
import com.elretra.manager.teachermodule.fragment.ImTeacherFragment;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.utils.ImChatUtils;
import com.elretra.manager.teachermodule.utils.ImSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The teacher's main screen: tabs of recent conversations (with the unread mark of event 202),
 * parents and teachers. It loads the contacts into the IM store, then posts the sticky event 700002
 * that the tabs build their lists on, and connects the IM socket.
 */
@Route(path = "/teacher/TeachIndexActivity")
public class TeachIndexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Indexed like tabs: 0 recent, 1 parents, 2 teachers. select walks both arrays with the same
     * index, so they must stay the same length.
     */
    private final Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;
    private View unreadMark;

    @Override
    public int getLayoutId() {
        return R.layout.activity_teach_index;
    }

    @Override
    public void initViews() {
        unreadMark = findView(R.id.tab_recent_unread);
        tabs = new TextView[]{(TextView) findView(R.id.tab_recent), (TextView) findView(R.id.tab_parent), (TextView) findView(R.id.tab_teacher)};
        // One transaction collects every add and the first select, so all of them commit together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // After a recreation the restored tabs stay; they are added only the first time.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (fragments[i] == null) {
                fragments[i] = i == 0 ? ImRecentFragment.newInstance() : i == 1 ? ImParentFragment.newInstance() : ImTeacherFragment.newInstance();
                transaction.add(R.id.teach_index_content, fragments[i], "tab" + i);
            }
            tabs[i].setOnClickListener(this);
        }
        // Commits the shared transaction with tab 0 shown. After a recreation the screen also
        // returns to tab 0.
        select(transaction, 0);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        HttpRequestBuilder.schoolRequest(this, "im/teacher_contacts").build().execute(new HttpCallback<BaseModel<TeacherModel>>() {
            @Override
            public void onSuccess(BaseModel<TeacherModel> o) {
                // Stores the server's contacts, so later reads through ImChatUtils see them.
                ImChatUtils.saveContacts(TeachIndexActivity.this, o.getData());
            }

            @Override
            public void onFail(ws_ret ret) {
                showToast(ret.getMsg());
            }

            @Override
            public void onAfter() {
                // The event is sticky, so a tab that subscribes after the post still receives it.
                // It is posted from onAfter rather than onSuccess.
                EventBus.getDefault().postSticky(new EventMessage(700002, null));
            }
        });
        // Called right after the request starts, not in its callback.
        ImSocket.getInstance().connect(this);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Matches the clicked view by identity. Each click begins its own transaction, which
            // select commits.
            if (tabs[i] == v) {
                select(getSupportFragmentManager().beginTransaction(), i);
            }
        }
    }

    private void select(FragmentTransaction transaction, int index) {
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            // Colours every tab, not only the selected one, so the tab that was selected before
            // loses its highlight.
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.colorPrimary : R.color._757575));
        }
        transaction.commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventMessage event) {
        // Only code 202 is handled here: its bundle's is_show flag toggles the unread dot. Other
        // codes on the bus, 700002 among them, are ignored by this screen.
        if (event.getCode() == 202) {
            unreadMark.setVisibility(event.getBundle().getBoolean("is_show") ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ImSocket.getInstance().close();
        super.onDestroy();
    }
}
