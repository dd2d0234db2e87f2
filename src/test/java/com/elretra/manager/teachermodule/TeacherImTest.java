/*
 * Exercises the teacher IM against TestServer and its ImRelay. setUp logs in as teacher 101 of
 * school S001 and stores the user type, relation and personal info in UserManager. mainScreen
 * routes through ARouter to TeachIndexActivity and waits for a sticky EventMessage before the
 * tests inspect contact groups, the letter-sorted teacher list, recent chats with unread marks,
 * and a chat thread's send and resend. A second client from parent() joins the relay over an
 * OkHttp WebSocket and queues whatever it receives in parentGot. Some tests call the ImChatUtils
 * store directly.
 */
package com.elretra.manager.teachermodule;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.TestServer;
import com.elretra.manager.commonmodule.event.EventMessage;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.activity.SocketContactActivity;
import com.elretra.manager.teachermodule.activity.TeachIndexActivity;
import com.elretra.manager.teachermodule.adapter.TeacherListAdapter;
import com.elretra.manager.teachermodule.fragment.ImParentFragment;
import com.elretra.manager.teachermodule.response.ImParentModel;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.utils.ImChatUtils;
import com.elretra.manager.teachermodule.utils.ImSocket;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import platform.ImRelay;

/** The teacher's IM, logged in as teacher 张伟 (S001 user 101) of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TeacherImTest {
    /**
     * Gson.fromJson on a String reads leniently, which lets the tests write JSON with unquoted
     * keys and single quotes.
     */
    private static final Gson GSON = new Gson();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by start, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Filled on OkHttp's WebSocket thread and read by tests with a five-second poll. poll returns
     * null on timeout, and parsing that fails the test.
     */
    private final BlockingQueue<String> parentGot = new LinkedBlockingQueue<>();
    private String token;

    @Before
    public void setUp() throws IOException {
        TestServer.start();
        // The relay's online set and the sticky events survive between tests; clearing both lets
        // online counts start at zero and mainScreen wait for this test's own event.
        ImRelay.ONLINE.clear();
        EventBus.getDefault().removeAllStickyEvents();
        token = token("teacher", "101", "");
        UserManager.getInstance().setUserType(1);
        // The token is spliced into lenient JSON unquoted, so it must contain no characters that
        // would break that parse.
        UserManager.getInstance().setRelation(app, GSON.fromJson("{school_code:S001,user_id:101,user_type:1,school_token:" + token + "}",
                RelationModel.ListEntity.class));
        // my_info is fetched with the same teacher token, so the personal info matches the
        // relation stored above.
        UserManager.getInstance().setPersonalInfo(app, GSON.fromJson(post("school_public/my_info", token), PersonalModel.class));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // The reverse of setup's lifecycle, so each screen can unregister what it registered.
            screen.pause().stop().destroy();
        }
        // ImSocket is a singleton and would otherwise carry its connection into the next test.
        ImSocket.getInstance().close();
    }

    private static JsonObject post(String path, String token, String... params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(TestServer.get().url() + path).header("k12token", token).post(form.build()).build();
        // Builds a new OkHttpClient for each call, unlike ErrorBookTest, which reuses
        // OkHttpRequest.CLIENT.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** A school token of a S001 identity (child for a parent), password 123456. */
    private static String token(String user, String userId, String child) throws IOException {
        // The cloud login token only authorises the identity login; the school token from that
        // second call is what every other request uses.
        String cloud = post("cloud/member/login", "", "username", user, "password", "123456").get("token").getAsString();
        return post("school/identity/login", cloud, "school_code", "S001", "user_id", userId, "child_user_id", child).get("school_token").getAsString();
    }

    /** 李明's father (201) on the IM socket as a second user; what he gets goes to parentGot. */
    private WebSocket parent() throws IOException {
        // The parent account logs in as user 201 with child 301 and opens the socket route with
        // that school token.
        Request request = new Request.Builder().url(TestServer.get().url() + "im/socket").header("k12token", token("parent2", "201", "301")).build();
        return new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                parentGot.add(text);
            }
        });
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private TeachIndexActivity mainScreen() {
        // With no context given, ARouter leaves the navigation Intent on the application shadow,
        // and that Intent starts the real activity.
        ARouter.getInstance().build("/teacher/TeachIndexActivity").navigation();
        TeachIndexActivity main = start(TeachIndexActivity.class, shadowOf(app).getNextStartedActivity());
        // The main screen posts its sticky EventMessage only once contacts are loaded, so tests
        // must not read the stores before this wait ends.
        TestServer.waitFor(() -> EventBus.getDefault().getStickyEvent(EventMessage.class) != null);
        return main;
    }

    private SocketContactActivity chat(String otherId, int type) {
        return start(SocketContactActivity.class, new Intent(app, SocketContactActivity.class).putExtra("otherId", otherId).putExtra("type", type));
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view under id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper and never advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenLoadsContactsPostsReadyAndConnects() {
        mainScreen();
        // The sticky event carries the code the main screen posts once contacts are loaded.
        assertEquals(700002, EventBus.getDefault().getStickyEvent(EventMessage.class).getCode());
        assertEquals(2, ImChatUtils.getClassList(app).size());
        assertEquals(6, ImChatUtils.getTeacherList(app).size());
        List<String> groups = new ArrayList<>();
        for (ImParentModel group : ImParentFragment.getGroupList()) {
            // The class name plus the number of activated parents, for example "七年级1班1" for a
            // class with one activated parent.
            groups.add(group.getClassName() + group.getJihuoCount());
        }
        assertEquals("[行政班0, 七年级1班1, 八年级1班1, 分层走班0, 数学提高班2]", groups.toString());
        // Opening the main screen also connects the teacher's socket, making one online client.
        TestServer.waitFor(() -> ImRelay.ONLINE.size() == 1);
    }

    @Test
    public void parentTapOpensChatOrToastsWithoutBoundParent() {
        TeachIndexActivity main = mainScreen();
        // Index 1 in the fragment manager is the parent-contacts fragment in this layout.
        ImParentFragment parents = (ImParentFragment) main.getSupportFragmentManager().getFragments().get(1);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandable_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View group = adapter.getGroupView(1, false, null, list);
        assertEquals("激活1人/共2人", text(group, R.id.jihuo_count_tv));
        // The type-3 header bound into that row as it is recycled shows no count.
        assertEquals(View.GONE, adapter.getGroupView(0, false, group, list).findViewById(R.id.jihuo_count_tv).getVisibility());
        View unbound = adapter.getChildView(1, 1, false, null, list);
        assertEquals("赵小刚未激活", text(unbound, R.id.item_name) + text(unbound, R.id.item_is_jihuo));
        // Child 0 of group 1 is an activated student, so its activation label is hidden.
        assertEquals(View.GONE, adapter.getChildView(1, 0, false, null, list).findViewById(R.id.item_is_jihuo).getVisibility());

        // The click is consumed (true), but a student with no bound parent only shows a toast and
        // starts nothing.
        assertTrue(parents.onChildClick(list, unbound, 1, 1, 1));
        assertEquals("此学生未绑定家长，暂时不能聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Group 4, child 1 opens a chat with type 3, and that contact is recorded first in the
        // recent list with role 2.
        parents.onChildClick(list, null, 4, 1, 1);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(SocketContactActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("302王小红3", chat.getStringExtra("otherId") + chat.getStringExtra("name") + chat.getIntExtra("type", 0));
        assertEquals(2, ImChatUtils.getRecentList(app).get(0).getRole());
    }

    @Test
    public void teacherListSortedByLetterWithSectionsAndSideBar() {
        TeachIndexActivity main = mainScreen();
        main.findViewById(R.id.tab_teacher).performClick();
        // Switching tabs posts work to the main looper, so idle runs it before the list is read.
        idle();
        ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
        TeacherListAdapter adapter = (TeacherListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TeacherModel.TeacherEntity) adapter.getItem(i)).getName());
        }
        // Names sort by their first letter, with a Latin name first and a name starting with a
        // digit last.
        assertEquals("[Anna, 陈静, 刘洋, 李娜, 王磊, 1号助教]", names.toString());
        // Section 'L' starts at row 2. A letter with no names gives -1, and the digit-led name in
        // row 5 falls under '#'.
        assertEquals(2, adapter.getPositionForSection('L'));
        assertEquals(-1, adapter.getPositionForSection('B'));
        assertEquals('#', adapter.getSectionForPosition(5));
        assertEquals("A", text(main.findViewById(R.id.top_layout), R.id.top_char));

        View bar = main.findViewById(R.id.sidrbar);
        // y at 22.5/27 of the bar's height is the middle of slot 22 of the bar's 27 slots, which
        // the bar maps to W.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
        assertEquals("W", text(main.findViewById(R.id.im_teacher_stateview).getRootView(), R.id.dialog));

        // Row 4 opens a type-1 chat with teacher 104 and records that teacher as a recent contact.
        list.performItemClick(null, 4, 4);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("104王磊1", chat.getStringExtra("otherId") + chat.getStringExtra("name") + chat.getIntExtra("type", 0));
        assertTrue(ImChatUtils.isRecentContact(app, "104"));
    }

    @Test
    public void recentListFromStoreTapClearsUnreadAndDeletes() {
        // The third argument is the unread count, so 102 starts with 2 unread; 301 has the later
        // time "2000" and sorts above it.
        ImChatUtils.addRecent(app, "102", 1, 2, "1000");
        ImChatUtils.addRecent(app, "301", 2, 0, "2000");
        // The stored message gives 301's recent row its last-message content.
        ImChatUtils.saveMessage(app, "101", "301", new SocketMsgModel("301", 2, 1, "明天开家长会"));
        TeachIndexActivity main = mainScreen();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.im_recent_recyclerview);
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals("李明明天开家长会", text(list.getChildAt(0), R.id.item_recent_name) + text(list.getChildAt(0), R.id.item_recent_content));
        assertEquals("刘洋2", text(list.getChildAt(1), R.id.item_recent_name) + text(list.getChildAt(1), R.id.item_recent_unread));
        View mark = main.findViewById(R.id.tab_recent_unread);
        assertEquals(View.VISIBLE, mark.getVisibility());

        // Opening the row with unread messages clears its count, so every chat is read and the
        // tab's unread mark is hidden.
        list.getChildAt(1).performClick();
        assertTrue(ImChatUtils.isAllRead(app));
        assertEquals(View.GONE, mark.getVisibility());
        assertEquals("102", shadowOf(app).getNextStartedActivity().getStringExtra("otherId"));

        // Each pass deletes whatever is at position 0 (301 first, then 102), so the order of ids
        // follows the list's order.
        for (String id : new String[]{"301", "102"}) {
            // A long click reveals the row's delete button, which appears only after the UI has
            // run.
            list.getChildAt(0).performLongClick();
            TestServer.waitFor(() -> list.getChildAt(0).findViewById(R.id.item_recent_delete).getVisibility() == View.VISIBLE);
            list.getChildAt(0).findViewById(R.id.item_recent_delete).performClick();
            assertFalse(ImChatUtils.isRecentContact(app, id));
            idle();
        }
        // Deleting both recent entries leaves the list in the EMPTY state.
        assertEquals(MultiStateView.ViewState.EMPTY, ((MultiStateView) main.findViewById(R.id.recent_im_stateview)).getViewState());
    }

    @Test
    public void chatShowsThreadSendsTextAndResendsAfterFailure() throws Exception {
        // The parent connects before the teacher so that both are online when the chat sends.
        parent();
        // The thread's first message has no time: its time header is left out.
        ImChatUtils.saveReceived(app, GSON.fromJson("{from_id:'301',type:2,name:'李明',parent_type:1,msg_type:1,content:'老师好',msg_id:'m1'}",
                SocketMsgModel.class));
        ImSocket.getInstance().connect(app);
        // Two online clients means both the teacher's and the parent's sockets are registered with
        // the relay.
        TestServer.waitFor(() -> ImRelay.ONLINE.size() == 2);
        SocketContactActivity chat = chat("301", 2);
        ListView list = (ListView) chat.findViewById(R.id.chat_listview);
        // The thread's single stored message renders its sender's name and its content.
        assertEquals("李明爸爸老师好", text(list.getAdapter().getView(0, null, list), R.id.name) + text(list.getAdapter().getView(0, null, list), R.id.text_message));

        ((EditText) chat.findViewById(R.id.chat_input)).setText("收到");
        chat.findViewById(R.id.chat_send).performClick();
        // The parent receives the teacher's id, the teacher's name and the typed text.
        JsonObject got = JsonParser.parseString(parentGot.poll(5, SECONDS)).getAsJsonObject();
        assertEquals("101张伟收到", got.get("from_id").getAsString() + got.get("name").getAsString() + got.get("content").getAsString());
        // The sent message is appended after the received one, giving two rows.
        assertEquals(2, list.getAdapter().getCount());

        // The connection drops and the server is out of reach: the typed message fails.
        ImSocket.getInstance().close();
        // Saved so the real server address can be restored before the resend.
        String server = System.getProperty("k12.server");
        // Binding port 0 and closing at once yields a loopback port with nothing listening, so
        // connecting to it is refused.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gone.close();
        System.setProperty("k12.server", "http://127.0.0.1:" + gone.getLocalPort() + "/");
        ((EditText) chat.findViewById(R.id.chat_input)).setText("再见");
        chat.findViewById(R.id.chat_send).performClick();
        View failed = list.getAdapter().getView(2, null, list);
        // The third row is the failed message and shows its failure marker.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.sendFalseContent).getVisibility());
        System.setProperty("k12.server", server);
        // With the address restored, tapping the row's status resends it; the parent gets the text
        // and the row's success flag becomes 1.
        failed.findViewById(R.id.sendStatus).performClick();
        assertEquals("再见", JsonParser.parseString(parentGot.poll(5, SECONDS)).getAsJsonObject().get("content").getAsString());
        assertEquals(1, ((SocketMsgModel) list.getAdapter().getItem(2)).getMsg_send_success());
    }

    @Test
    public void messageFromSecondUserReachesRecentListAndOpenChat() throws Exception {
        TeachIndexActivity main = mainScreen();
        WebSocket parent = parent();
        TestServer.waitFor(() -> ImRelay.ONLINE.size() == 2);
        SocketContactActivity chat = chat("301", 2);
        // The parent sends a type-2 text addressed to teacher 101 with its own msg_id.
        parent.send("{\"cmd\":\"toMsg\",\"to_id\":\"101\",\"type\":2,\"msg_type\":1,\"content\":\"孩子今天请假\",\"msg_id\":\"p1\"}");

        ListView thread = (ListView) chat.findViewById(R.id.chat_listview);
        // The open chat with 301 shows the message as its only row, with the sender's name and
        // parent label.
        TestServer.waitFor(() -> thread.getAdapter().getCount() == 1);
        assertEquals("李明爸爸", text(thread.getAdapter().getView(0, null, thread), R.id.name));
        RecyclerView recent = (RecyclerView) main.findViewById(R.id.im_recent_recyclerview);
        TestServer.waitFor(() -> recent.getChildCount() == 1);
        assertEquals("李明孩子今天请假", text(recent.getChildAt(0), R.id.item_recent_name) + text(recent.getChildAt(0), R.id.item_recent_content));
        // With that chat open, the incoming message leaves no unread count.
        assertTrue(ImChatUtils.isAllRead(app));
    }

    @Test
    public void storeCountsUnreadOrdersRecentAndKnowsBoundParents() throws IOException {
        // The stores are filled straight from the contacts response, without any screen.
        ImChatUtils.saveContacts(app, GSON.fromJson(post("im/teacher_contacts", token), TeacherModel.class));
        // 301 has one bound parent under the filters 0 and 1 and none under 2. 303 has none,
        // though it is still a contact of role "2".
        assertEquals(1, ImChatUtils.getBoundParents(app, "301", 0).size());
        assertEquals(1, ImChatUtils.getBoundParents(app, "301", 1).size());
        assertEquals(0, ImChatUtils.getBoundParents(app, "301", 2).size());
        assertEquals(0, ImChatUtils.getBoundParents(app, "303", 0).size());
        assertTrue(ImChatUtils.isContactOfRole(app, "303", "2"));
        assertFalse(ImChatUtils.isContactOfRole(app, "303", "3"));

        // 301 is recent at time "5000" with nothing unread, so it sorts above 102's time "1000".
        ImChatUtils.addRecent(app, "301", 2, 0, "5000");
        // Two messages with distinct msg_ids from teacher 102 each count as unread, giving 2.
        for (String id : new String[]{"m1", "m2"}) {
            ImChatUtils.saveReceived(app, GSON.fromJson("{from_id:'102',type:1,msg_type:1,content:'hi',msg_created:'1000',msg_id:'" + id + "'}", SocketMsgModel.class));
        }
        assertEquals("301 0, 102 2", ImChatUtils.getRecentList(app).get(0).getId() + " " + ImChatUtils.getRecentList(app).get(0).getUnReadCount()
                + ", " + ImChatUtils.getRecentList(app).get(1).getId() + " " + ImChatUtils.getRecentList(app).get(1).getUnReadCount());
        assertFalse(ImChatUtils.isAllRead(app));
        assertEquals(2, ImChatUtils.getMessages(app, "101", "102").size());
        assertEquals("刘洋hi", ImChatUtils.getTeacherMessage(app, "101", "102").getName() + ImChatUtils.getTeacherMessage(app, "101", "102").getContent());
        // Setting 102's unread to "0" at time "6000" makes every chat read and moves 102 to the
        // top.
        ImChatUtils.updateRecent(app, "102", "0", "6000");
        assertTrue(ImChatUtils.isAllRead(app));
        assertEquals("102", ImChatUtils.getRecentList(app).get(0).getId());
    }
}
