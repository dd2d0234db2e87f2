/*
 * Runs LoginFlow directly on a LoginActivity host against TestServer's local server and records
 * through its callback how each run ends. The tests cover a run with a single relation, the
 * failure messages, a choice among several relations, invites handled before relations, and logout
 * for two user types. The class also holds helpers LoginStartTest shares: reset gives a clean
 * server and session, await polls while advancing the main looper's clock, and started takes the
 * next started intent.
 */
package com.elretra.manager.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.TestServer;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.push.PushManager;
import com.elretra.manager.commonmodule.response.InviteNoticeListModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.SpUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;
    /**
     * Set by the callback in login(); null means the current flow has not ended yet.
     */
    private String result;

    @Before
    public void setUp() {
        app = reset();
    }

    /** A fresh server and no session; the user centre host as the splash sets it. */
    static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        UserManager.getInstance().clear(app);
        AppConfig.userHost = "http://www.edu-platform.example/";
        TestServer.start();
        return app;
    }

    /** Waits for the condition, letting delayed tasks (splash, dialogs) run. */
    static void await(BooleanSupplier condition) {
        // waitFor alone only runs tasks already due; idleFor moves the main looper's clock 100 ms
        // on each poll, so tasks posted with a delay also run.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the next started screen and returns its class name. */
    static String started() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is taken off the queue, so each call returns the next screen; system screens
        // such as the permission request or app settings have no component, and their action is
        // returned instead.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private BaseActivity host() {
        // A fully set-up LoginActivity whose fragment manager holds the fragments the flow adds.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs a LoginFlow on host; result becomes "ok", "cancel" or the message. */
    private void login(BaseActivity host, String user, String password, boolean autoSelect) {
        // Cleared before each run so an answer left from the previous flow cannot satisfy the next
        // await.
        result = null;
        LoginFlow flow = new LoginFlow(host, user, password, autoSelect);
        flow.setLoginCallback(new LoginFlow.LoginCallback() {
            public void showMessage(String message) {
                result = message;
            }

            public void onLoginSuccess() {
                result = "ok";
            }

            public void onLoginCancel() {
                result = "cancel";
            }
        });
        // Only starts the flow; callers then await result, since server answers arrive through the
        // main looper.
        flow.login();
    }

    private <T> T fragment(BaseActivity host, Class<T> type) {
        // Fragments are looked up with their simple class name as tag and waited for, since they
        // appear only after server answers.
        await(() -> host.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return type.cast(host.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private View row(RecyclerView list, int position) {
        // Waits until position + 1 children are laid out; getChildAt counts laid-out views, which
        // match adapter positions only while the list is unscrolled.
        await(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void flowWithOneRelationRunsEveryStep() {
        BaseActivity host = host();
        login(host, "teacher", "123456", false);
        await(() -> result != null);
        assertEquals("ok", result);
        // A teacher login leaves user type 1; the student login below leaves 0.
        assertEquals(1, UserManager.getInstance().getUserType());
        assertEquals("张伟", UserManager.getInstance().getPersonalModel(app).getDetails().getName());
        assertEquals("teacher", SpUtils.getString(app, "UserName", ""));
        String id = PushManager.getInstance(app).getRegistrationId();
        // The push registration id must have reached the server in at least one stored session.
        assertTrue(TestServer.get().sessions.values().stream().anyMatch(s -> s.has("registration_id")
                && id.equals(s.get("registration_id").getAsString())));
        // A student logs in a second time as the student identity.
        UserManager.getInstance().clear(app);
        login(host, "student", "123456", false);
        await(() -> result != null);
        assertEquals("ok", result);
        RelationModel.ListEntity relation = UserManager.getInstance().getRelation(app);
        // The student ends with its own student token, distinct from the school token on the same
        // relation.
        assertNotEquals(relation.getSchool_token(), relation.getStudentToken());
        assertEquals(0, UserManager.getInstance().getUserType());
    }

    @Test
    public void flowFailsWithTheMessage() {
        BaseActivity host = host();
        login(host, "teacher", "123456", false);
        await(() -> result != null);
        // The session expires: the identity-only login fails, and that failure ends the session,
        // so the next login checks the password again.
        TestServer.get().sessions.clear();
        login(host, "teacher", "123456", false);
        await(() -> result != null);
        assertEquals("登录已失效，请重新登录", result);
        // A wrong password, then an unknown account: each failure's server message reaches
        // showMessage unchanged.
        login(host, "teacher", "000000", false);
        await(() -> result != null);
        assertEquals("用户名或密码错误", result);
        login(host, "nobody", "123456", false);
        await(() -> result != null);
        assertEquals("账号不存在", result);
        // A 401 from the relation list mid-flow ends the run with that message; an ok answer with
        // null data from the login route ends it with the no-data message.
        loginWhile(host, "/cloud/index_relation_list", (p, r) -> PlatformServer.fail(401, "登录已失效，请重新登录"));
        assertEquals("登录已失效，请重新登录", result);
        loginWhile(host, "/cloud/member/login", (p, r) -> PlatformServer.ok(null));
        assertEquals("暂无数据", result);
    }

    /** Logs in as the teacher while path answers through handler. */
    private void loginWhile(BaseActivity host, String path, PlatformServer.Handler handler) {
        TestServer.whileRoute(path, handler, () -> {
            login(host, "teacher", "123456", false);
            await(() -> result != null);
        });
    }

    @Test
    public void severalRelationsArePickedOrReused() {
        BaseActivity host = host();
        // This account gets the picker, so the flow waits until a row is clicked.
        login(host, "parent2", "123456", false);
        LoginSwitchUsersFragment picker = fragment(host, LoginSwitchUsersFragment.class);
        RecyclerView list = picker.getView().findViewById(R.id.recyclerview);
        assertEquals("李明的爸爸", ((TextView) row(list, 0).findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("实验小学", ((TextView) row(list, 1).findViewById(R.id.tvSchoolName)).getText().toString());
        // Choosing the second row ends the flow with that relation, school S002, stored.
        row(list, 1).performClick();
        await(() -> result != null);
        assertEquals("ok", result);
        assertEquals("S002", UserManager.getInstance().getRelation(app).getSchool_code());
        // Auto-login reuses the stored relation; without it the picker's cancel cancels the login.
        UserManager.getInstance().setLoggedIn(false);
        login(host, "parent2", "123456", true);
        await(() -> result != null);
        assertEquals("ok", result);
        assertEquals("S002", UserManager.getInstance().getRelation(app).getSchool_code());
        // clear drops the stored relation and a new host is built, so this run shows the picker
        // again and its cancel ends the flow as "cancel".
        UserManager.getInstance().clear(app);
        host = host();
        login(host, "parent2", "123456", false);
        fragment(host, LoginSwitchUsersFragment.class).getView().findViewById(R.id.tvCancel).performClick();
        await(() -> result != null);
        assertEquals("cancel", result);
        // On the home page (mode 1) the picker reports the switch.
        int[] switched = {-1};
        // Mode 1 builds the picker straight from the stored relation list and shows it on the
        // host; clicking row 0 reports index 0 to the listener right away.
        LoginSwitchUsersFragment homePicker = LoginSwitchUsersFragment.newInstance(UserManager.getInstance().getRelationList(app), 1);
        homePicker.setOnUserSwitchListener(new LoginSwitchUsersFragment.OnUserSwitchListener() {
            public void onSwitch(int index) {
                switched[0] = index;
            }

            public void onCancel() {
            }
        });
        host.showFragment(homePicker);
        row(fragment(host, LoginSwitchUsersFragment.class).getView().findViewById(R.id.recyclerview), 0).performClick();
        assertEquals(0, switched[0]);
    }

    @Test
    public void invitesAreHandledBeforeTheRelations() {
        BaseActivity host = host();
        login(host, "parent1", "123456", false);
        LoginInviteNoticeDialogFragment invites = fragment(host, LoginInviteNoticeDialogFragment.class);
        RecyclerView list = invites.getView().findViewById(R.id.recyclerview);
        assertEquals("13900000009邀请您共同管理Ta:", ((TextView) row(list, 0).findViewById(R.id.tv_message)).getText().toString());
        row(list, 0).findViewById(R.id.tv_accept).performClick();
        // Confirming in the follow-up dialog accepts the invite; the invite list is then gone, and
        // choosing row 1 of the picker leaves identity 3 in the stored personal details.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // Accepting adds a second relation, so the picker follows.
        LoginSwitchUsersFragment picker = fragment(host, LoginSwitchUsersFragment.class);
        assertFalse(invites.isAdded());
        row(picker.getView().findViewById(R.id.recyclerview), 1).performClick();
        await(() -> result != null);
        assertEquals("ok", result);
        assertEquals(3, UserManager.getInstance().getPersonalModel(app).getDetails().getIdentity());
    }

    @Test
    public void failedInviteStaysAndClosingGoesOn() throws InterruptedException {
        BaseActivity host = host();
        // Two copies of the first invite, with ids 2 and 3, give three rows.
        TestServer.get().db.getAsJsonArray("invites").add(invite(2));
        TestServer.get().db.getAsJsonArray("invites").add(invite(3));
        login(host, "parent1", "123456", false);
        LoginInviteNoticeDialogFragment invites = fragment(host, LoginInviteNoticeDialogFragment.class);
        RecyclerView list = invites.getView().findViewById(R.id.recyclerview);
        // Waits for the third row; removing index 2 from the server's invites drops id 3, the
        // invite in row 2, so refusing it fails with the server's message and all three rows stay.
        row(list, 2);
        TestServer.get().db.getAsJsonArray("invites").remove(2);
        refuse(list, 2);
        await(() -> "邀请不存在或已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getItemCount());
        // The second refusal is confirmed with the first answer waiting in the main thread's queue:
        // each answer takes its own row away.
        refuse(list, 0);
        // Waits, 5 s at most, until OkHttp has no call running, without running the main looper;
        // the first refusal's answer is then queued but unapplied, so row 1 still shows id 2 when
        // it is refused and only id 3 is left at the end.
        for (int i = 0; i < 500 && OkHttpRequest.CLIENT.dispatcher().runningCallsCount() > 0; i++) Thread.sleep(10);
        refuse(list, 1);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(3, ((CommonAdapter<InviteNoticeListModel.ListBean>) list.getAdapter()).getData().get(0).getId());
        // Closing the dialog with an invite still listed lets the flow go on to a successful end.
        invites.getView().findViewById(R.id.tvClose).performClick();
        await(() -> result != null);
        assertEquals("ok", result);
    }

    private static void refuse(RecyclerView list, int row) {
        // Clicks refuse on the laid-out row at that index and confirms in the dialog it opens.
        list.getChildAt(row).findViewById(R.id.tv_refuse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
    }

    private static JsonObject invite(int id) {
        // deepCopy keeps the stored first invite unchanged while the copy takes the new id.
        JsonObject invite = TestServer.get().db.getAsJsonArray("invites").get(0).getAsJsonObject().deepCopy();
        invite.addProperty("id", id);
        return invite;
    }

    @Test
    public void logOutEndsTheSessionForEachRole() {
        // For user types 1 and 2: setting up the logout screen already clears the saved password
        // and sets the type to -1; back does not close it, and the confirm button opens the login
        // screen and finishes the activity.
        for (int type : new int[]{1, 2}) {
            SpUtils.put(app, "UserName", "teacher");
            SpUtils.put(app, "PassWord", "123456");
            UserManager.getInstance().setUserType(type);
            LoginOutActivity activity = Robolectric.buildActivity(LoginOutActivity.class).setup().get();
            assertEquals("", SpUtils.getString(app, "PassWord", ""));
            assertEquals(-1, UserManager.getInstance().getUserType());
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            activity.findViewById(R.id.exit_login_ok).performClick();
            assertEquals(LoginActivity.class.getName(), started());
            assertTrue(activity.isFinishing());
        }
    }
}
