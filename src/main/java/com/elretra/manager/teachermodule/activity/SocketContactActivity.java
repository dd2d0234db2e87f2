/*
 * Shows one chat thread with a contact. initData reads the contact from the extras, binds the
 * adapter to the shared messages list, registers for socket broadcasts and loads the stored
 * thread. A send, a resend and a matching incoming message each go through ImChatUtils' store and
 * then reload, so the list shows what the database holds rather than in-memory edits.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.adapter.ChatMessageAdapter;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.ImChatUtils;
import com.elretra.manager.teachermodule.utils.ImSocket;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Chat with one contact (extras otherId, type: 1 a teacher, 2 or 3 a student's parents, name, sex,
 * avatar): the stored thread, typed text sent over the IM socket, and the messages that come in
 * shown (and read) as they arrive.
 */
public class SocketContactActivity extends BaseActivity implements ChatMessageAdapter.ResendListener {
    /**
     * Handed to the adapter once; reload empties and refills it in place, so the adapter keeps the
     * same list object.
     */
    private final ArrayList<SocketMsgModel> messages = new ArrayList<>();
    private String otherId;
    private String myId;
    private int type;
    private ListView listView;
    private EditText inputView;
    private ChatMessageAdapter adapter;

    private final BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SocketMsgModel message = new Gson().fromJson(intent.getStringExtra("message"), SocketMsgModel.class);
            // Messages from other contacts are ignored on this screen. For this contact the recent
            // entry's unread count is set to "0", since the thread is being read here, and its
            // time moves to the message's time.
            if (otherId.equals(message.getFrom_id())) {
                ImChatUtils.updateRecent(context, otherId, "0", message.getMsg_created());
                // Rereads the whole thread from the store instead of appending the parsed message.
                reload();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_socket_contact;
    }

    @Override
    public void initViews() {
        listView = (ListView) findView(R.id.chat_listview);
        inputView = (EditText) findView(R.id.chat_input);
        ((TextView) findView(R.id.chat_title)).setText(getIntent().getStringExtra("name"));
        findView(R.id.chat_send).setOnClickListener(v -> {
            String text = inputView.getText().toString().trim();
            // Whitespace-only input sends nothing. The box is cleared before the send, so it is
            // empty even if the socket fails.
            if (!text.isEmpty()) {
                inputView.setText("");
                send(new SocketMsgModel(otherId, type, 1, text));
            }
        });
    }

    @Override
    public void initData() {
        otherId = getIntent().getStringExtra("otherId");
        // Defaults to 1, the teacher chat type, when the extra is absent.
        type = getIntent().getIntExtra("type", 1);
        myId = String.valueOf(TeacherUtils.getLoginInfo(this).getUser_id());
        adapter = new ChatMessageAdapter(messages, this);
        adapter.setResendListener(this);
        listView.setAdapter(adapter);
        registerReceiver(socketReceiver, new IntentFilter(ImSocket.ACTION));
        reload();
    }

    private void send(SocketMsgModel message) {
        // The socket's boolean result becomes the stored state: true gives sent (1), false gives
        // failed (2) with is_resend 1. The state is set before saving.
        message.setSent(ImSocket.getInstance().send(message));
        ImChatUtils.saveMessage(this, myId, otherId, message);
        reload();
    }

    @Override
    public void onResendClick(int position) {
        // Resends the same model with its msg_id, so saveMessage's INSERT OR REPLACE overwrites
        // the failed row instead of adding a second one.
        send(messages.get(position));
    }

    private void reload() {
        messages.clear();
        messages.addAll(ImChatUtils.getMessages(this, myId, otherId));
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, which getMessages orders last.
        listView.setSelection(messages.size() - 1);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in initData.
        unregisterReceiver(socketReceiver);
        super.onDestroy();
    }
}
