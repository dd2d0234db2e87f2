/*
 * Robolectric tests of the post-login screens. Each one starts with login(), which goes through
 * the member, relation and school logins against TestServer and stores the results in UserManager.
 * The tests then change the server's db JSON or its sessions, build activities and drive the main
 * looper with idle and waitFor. They check the recorded started intents, the toasts and the badge
 * views. Started intents are popped one at a time, so each assertStarted takes the oldest one
 * left, and the assertions have to follow the order of the taps that caused them.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.jiang.com.library.OkHttpRequest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.SpUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.activity.AccountSecurityActivity;
import com.elretra.manager.parentmodule.activity.ChangePassActivity;
import com.elretra.manager.parentmodule.activity.ChildInfoActivity;
import com.elretra.manager.parentmodule.activity.LianxiNewIndexActivity;
import com.elretra.manager.parentmodule.activity.ParentIndexActivity;
import com.elretra.manager.parentmodule.activity.ParentInfoActivity;
import com.elretra.manager.parentmodule.activity.ParentJiaoXiaoListActivity;
import com.elretra.manager.parentmodule.activity.PersonInfoActivity;
import com.elretra.manager.parentmodule.activity.StudentIndexActivity;
import com.elretra.manager.parentmodule.activity.SystemSetActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.qingzhou.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import platform.PlatformServer;

/**
 * The advert page, the main screens, the home page and the Mine tab, logged in against the server
 * replacement (stubs/data) by the calls that LoginFlow makes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The k12token header for post. login first empties it, then replaces it with the member token
     * and later with the school token, so every later post acts as the chosen relation.
     */
    private String token;

    @Test
    public void advertCountsDownToTheMainScreenAfterATapThatStays() {
        login("parent2");
        // setup runs the whole lifecycle, and banner then waits until two advert pages have
        // loaded.
        ActivityController<K12AdvertActivity> advert = Robolectric.buildActivity(K12AdvertActivity.class).setup();
        RecyclerView banner = banner(advert.get(), 2);
        assertTrue(SpUtils.getLong(context, "LAST_ADVERT_TIME", 0) > 0);
        // The skip label starts its countdown at 3.
        assertEquals("跳过(3)", text(advert.get(), R.id.tvSkipAd));
        // The target of page 1 is not installed, so the tap only shows a toast and the countdown
        // keeps running.
        tap(banner, 1);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Two simulated seconds take the label from 3 to 1 without leaving the page; the third
        // second opens the parent main screen.
        idle(2000);
        assertEquals("跳过(1)", text(advert.get(), R.id.tvSkipAd));
        assertNull(started());
        idle(1000);
        assertStarted(ParentIndexActivity.class);
    }

    @Test
    public void advertTapLeavesAndTheReturnOpensTheMainScreen() {
        login("student");
        ActivityController<K12AdvertActivity> advert = Robolectric.buildActivity(K12AdvertActivity.class).setup();
        tap(banner(advert.get(), 2), 0);
        // Page 0 opens a web page with its URL as the "url" extra.
        assertStarted(WebViewActivity.class, "url", "http://s.edu-platform.example/app/notice/index");
        // While the page is paused, four seconds pass with no start; after resume, the student
        // main screen opens within 10 ms.
        advert.pause();
        idle(4000);
        assertNull(started());
        advert.resume();
        idle(10);
        assertStarted(StudentIndexActivity.class);
    }

    @Test
    public void skipEmptyOrFailedAdvertsOpenTheMainScreenAtOnce() {
        login("parent2");
        K12AdvertActivity first = Robolectric.buildActivity(K12AdvertActivity.class).setup().get();
        // Skipping opens the main screen at once, with no wait for the countdown.
        first.findViewById(R.id.tvSkipAd).performClick();
        assertStarted(ParentIndexActivity.class);
        // Its adverts are in before the data changes.
        TestServer.waitFor(() -> ((RecyclerView) ((ViewGroup) first.findViewById(R.id.image_group)).getChildAt(0)).getAdapter() != null);
        JsonArray ads = TestServer.get().db.getAsJsonArray("ads");
        // Removes every advert of type 1, walking backwards so a removal never shifts an index not
        // yet visited; after that, a new advert page finishes by itself and opens the main screen.
        for (int i = ads.size() - 1; i >= 0; i--) if (ads.get(i).getAsJsonObject().get("type").getAsInt() == 1) ads.remove(i);
        TestServer.waitFor(Robolectric.buildActivity(K12AdvertActivity.class).setup().get()::isFinishing);
        assertStarted(ParentIndexActivity.class);
        // With the server's sessions cleared, the stored token no longer has a session; a new
        // advert page still finishes and opens the main screen.
        TestServer.get().sessions.clear();
        TestServer.waitFor(Robolectric.buildActivity(K12AdvertActivity.class).setup().get()::isFinishing);
        assertStarted(ParentIndexActivity.class);
    }

    @Test
    public void homePageShowsBadgesReportsReadsAndKeepsItsCache() {
        login("parent2");
        JsonArray notices = TestServer.get().db.getAsJsonArray("notices");
        notices.get(0).getAsJsonObject().addProperty("unread", 99);
        // Counts above 99 show as "99+", so the third row's 100 reads "99+" while 99 shows as it
        // is.
        notices.get(2).getAsJsonObject().addProperty("unread", 100);
        ActivityController<ParentIndexActivity> controller = Robolectric.buildActivity(ParentIndexActivity.class).setup();
        ExpandableListView apps = home(controller.get());
        assertEquals("第一中学 欢迎李明的爸爸", text(controller.get(), R.id.school_name_tv) + " " + text(controller.get(), R.id.teacher_name_tv));
        RecyclerView rows = controller.get().findViewById(R.id.home_notice_rv);
        // The middle entry is empty because that row's badge is hidden.
        assertEquals("99,,99+", badges(rows));
        assertEquals("5,,99+,,,,5", badges(apps));
        rows.getChildAt(0).performClick();
        assertStarted(ParentJiaoXiaoListActivity.class);
        // Coming back to the page reloads it: the tapped row's badge is gone, and the waitFor on
        // home_notice confirms that the server recorded the read.
        controller.pause().resume();
        idle(100);
        assertEquals(",,99+", badges(rows));
        TestServer.waitFor(() -> post("3in1/public/home_notice").getAsJsonArray("list").get(0).getAsJsonObject().get("unread").getAsInt() == 0);
        // Opening the notice app clears the last app badge and leaves the others as they were.
        tapApp(apps, 1, 3);
        assertStarted(WebViewActivity.class, "title", "通知公告", "url", Utils.getBaseUrl() + "app/notice/index");
        assertEquals("5,,99+,,,,", badges(apps));
        // A new page whose adverts and apps fail keeps them from the cache; an answer with no
        // notices takes the cached ones off it.
        TestServer.get().sessions.clear();
        CountDownLatch held = new CountDownLatch(1);
        // Each home_notice request waits on the latch, so the new page first shows only what it
        // cached; countDown then lets the request answer ok(null).
        TestServer.whileRoute("/3in1/public/home_notice", (p, r) -> held.await(10, TimeUnit.SECONDS) ? PlatformServer.ok(null) : null, () -> {
            ParentIndexActivity cached = Robolectric.buildActivity(ParentIndexActivity.class).setup().get();
            idle(100);
            assertEquals(",,99+", badges(cached.findViewById(R.id.home_notice_rv)));
            SwipeRefreshLayout refresh = cached.findViewById(R.id.refreshLayout);
            // The refresh is started by hand before the held request is released, and waitFor then
            // sees the page stop refreshing once it has handled the reply.
            refresh.setRefreshing(true);
            held.countDown();
            TestServer.waitFor(() -> !refresh.isRefreshing());
            idle(100);
            assertEquals(View.VISIBLE, cached.findViewById(R.id.image_group).getVisibility());
            assertEquals("5,,99+,,,,", badges(cached.findViewById(R.id.list_view)));
            assertEquals("", badges(cached.findViewById(R.id.home_notice_rv)));
        });
    }

    @Test
    public void homePageTapsRouteByEventAndFunctionId() {
        login("parent2");
        JsonArray more = TestServer.get().db.getAsJsonArray("app_groups").get(1).getAsJsonObject().getAsJsonArray("app");
        // Appends five entries to the second app group, each a function_id and event pair, one
        // with a name and one with an empty url.
        for (String app : new String[]{"{function_id:43,event:4}", "{function_id:23,event:4}", "{function_id:11,event:3}", "{function_id:10,event:4,name:练习}", "{function_id:99,event:1,url:''}"})
            more.add(JsonParser.parseString(app));
        ParentIndexActivity home = Robolectric.buildActivity(ParentIndexActivity.class).setup().get();
        ExpandableListView apps = home(home);
        tapApp(apps, 1, 0);
        assertEquals("请先下载应用:阅读助手", ShadowToast.getTextOfLatestToast());
        // Before the package is installed, the tap only shows a toast; once it can be launched,
        // the same tap starts it in a new task with book and page extras.
        install("com.example.reader");
        tapApp(apps, 1, 0);
        Intent other = assertStarted(null, "book", "12", "page", "3");
        assertEquals("com.example.reader", other.getComponent().getPackageName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, other.getFlags());
        tapApp(apps, 1, 1);
        // This tap starts its screen only after a server round trip, so the test waits for the
        // start.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertStarted(WebViewActivity.class, "url", "http://s.edu-platform.example/app/psych/index");
        tapApp(apps, 1, 2);
        // This tap ends in a toast, which also arrives after a round trip.
        TestServer.waitFor(() -> "url不能为空".equals(ShadowToast.getTextOfLatestToast()));
        tapApp(apps, 1, 4);
        assertStarted(ChatActivity.class, "userId", "card_s001_0701");
        tapApp(apps, 1, 5);
        assertStarted(WebViewActivity.class, "title", "李明的学籍卡", "url", Utils.getBaseUrl() + "app/archives/app_archives/cards?student_id=9301");
        tapApp(apps, 1, 6);
        assertStarted(WebViewActivity.class, "function_id", 11, "url", Utils.getBaseUrl() + "app/exam_primary/app_exam_list/index");
        tapApp(apps, 1, 7);
        assertStarted(LianxiNewIndexActivity.class, "function_name", "练习");
        tapApp(apps, 1, 8);
        // The last entry starts nothing.
        assertNull(started());
        RecyclerView banner = banner(home, 3);
        tap(banner, 1);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Once the share package can be launched, the banner tap sends an ACTION_SEND aimed at
        // that package, with the advert's subject and text.
        install("com.tencent.mm");
        tap(banner, 1);
        Intent share = assertStarted(null, Intent.EXTRA_SUBJECT, "T", Intent.EXTRA_TEXT, "C");
        assertEquals(Intent.ACTION_SEND + " com.tencent.mm", share.getAction() + " " + share.getPackage());
        home.findViewById(R.id.switch_user).performClick();
        idle(100);
        Fragment page = home.getSupportFragmentManager().getFragments().get(0);
        // The switch-users fragment lives in the child fragment manager of the first page, under
        // the tag LoginSwitchUsersFragment.
        RecyclerView children = page.getChildFragmentManager().findFragmentByTag("LoginSwitchUsersFragment").getView().findViewById(R.id.recyclerview);
        idle(100);
        // Picking the second relation stores school S002, marks the next start as coming from
        // login, restarts at the splash screen and finishes the home page.
        children.getChildAt(1).performClick();
        assertStarted(K12SplashActivity.class);
        assertEquals("S002", UserManager.getInstance().getRelation(context).getSchool_code());
        assertTrue(UserManager.getInstance().isFromLogin() && home.isFinishing());
    }

    @Test
    public void mineTabShowsTheUserByTypeAndOpensItsRows() {
        login("student");
        Activity main = Robolectric.buildActivity(StudentIndexActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        idle(10);
        // On the Mine tab the home page's app list is no longer shown.
        assertFalse(main.findViewById(R.id.list_view).isShown());
        assertEquals("李明 第一中学 KID：10003", text(main, R.id.drawer_username) + " " + text(main, R.id.user_class_des) + " " + text(main, R.id.drawer_kid));
        // For a student, the rows under lin are hidden, and the info and children rows both open
        // PersonInfoActivity.
        assertFalse(main.findViewById(R.id.lin).isShown());
        main.findViewById(R.id.lin_info).performClick();
        assertStarted(PersonInfoActivity.class);
        main.findViewById(R.id.lin_zinv).performClick();
        assertStarted(PersonInfoActivity.class);
        main.findViewById(R.id.lin_feedback).performClick();
        assertEquals("此功能暂未开放", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.lin_safe).performClick();
        assertStarted(AccountSecurityActivity.class);
        main.findViewById(R.id.lin_setting).performClick();
        assertStarted(SystemSetActivity.class);
        main.findViewById(R.id.lin_kefu).performClick();
        // The help row passes a relative url, and the page loads it with the server address in
        // front.
        Activity help = Robolectric.buildActivity(ChangePassActivity.class, assertStarted(ChangePassActivity.class, "url", "app/contact")).setup().get();
        assertEquals("帮助与反馈", text(help, R.id.page_title));
        assertEquals(TestServer.get().url() + "app/contact", shadowOf((WebView) help.findViewById(R.id.page_web)).getLastLoadedUrl());

        // Logs in again, now as a parent, in the same test.
        login("parent2");
        main = Robolectric.buildActivity(ParentIndexActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        idle(10);
        assertEquals("李明的爸爸 第一中学", text(main, R.id.drawer_username) + " " + text(main, R.id.drawer_kid));
        assertTrue(main.findViewById(R.id.lin).isShown());
        // performClick returns false when no click listener is set, so for a parent the info row
        // does nothing.
        assertFalse(main.findViewById(R.id.lin_info).performClick());
        main.findViewById(R.id.lin_zinv).performClick();
        assertStarted(ChildInfoActivity.class);
        main.findViewById(R.id.lin_parent_info).performClick();
        assertStarted(ParentInfoActivity.class);
    }

    /** Logs in with the first relation, as LoginFlow does. */
    private void login(String username) {
        TestServer.start();
        UserManager users = UserManager.getInstance();
        users.clear(context);
        // With the token emptied, the member login goes out with an empty k12token header.
        token = "";
        JsonObject user = post("cloud/member/login", "username", username, "password", "123456");
        // Until the school login replaces it, later posts use the member token.
        token = user.get("token").getAsString();
        users.setUser(context, new Gson().fromJson(user, User.class));
        RelationModel relations = new Gson().fromJson(post("cloud/index_relation_list", "kid", user.get("kid").getAsString()), RelationModel.class);
        RelationModel.ListEntity relation = relations.getList().get(0);
        users.setRelationList(context, relations.getList());
        // The school login's token is used for every following post, and it is stored on the
        // relation as both the school token and the student token.
        token = post("school/identity/login", "user_id", "" + relation.getUser_id(), "school_code", relation.getSchool_code(),
                "child_user_id", "" + relation.getChild_list().getUser_id()).get("school_token").getAsString();
        relation.setSchool_token(token);
        relation.setStudentToken(token);
        users.setRelation(context, relation);
        users.setUserType(relation.getUser_type());
        // The profile is fetched last, with the school token, and stored as the personal info.
        users.setPersonalInfo(context, new Gson().fromJson(post("school_public/my_info"), PersonalModel.class));
    }

    /**
     * Posts name, value, name, value pairs as a form to the test server with the current token and
     * returns the reply's "data" object; the response is closed afterwards, and an I/O failure
     * becomes an AssertionError so the test fails.
     */
    private JsonObject post(String path, String... params) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) body.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(TestServer.get().url() + path).header("k12token", token).post(body.build()).build();
        try (Response response = OkHttpRequest.CLIENT.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(long millis) {
        // Advances the simulated main-thread clock, running every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent started() {
        // Pops the oldest recorded start, so each start is checked only once; null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started screen (any when null) with these extras. */
    private static Intent assertStarted(Class<?> screen, Object... extras) {
        Intent intent = started();
        // A null screen skips the class check, which suits implicit intents and the launches of
        // other packages.
        if (screen != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Extras are key, value pairs compared with equals, so an int extra has to be given as an
        // Integer, for example 11.
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ExpandableListView home(Activity main) {
        ExpandableListView apps = main.findViewById(R.id.list_view);
        // The adapter appears only after the network reply; the 100 ms idle then lets the rows lay
        // out.
        TestServer.waitFor(() -> apps.getExpandableListAdapter() != null);
        idle(100);
        return apps;
    }

    /** The shown badges of the rows that have one, comma-separated ("" when hidden). */
    private static String badges(ViewGroup list) {
        StringJoiner out = new StringJoiner(",");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView badge = list.getChildAt(i).findViewById(R.id.message_count_tv);
            if (badge != null) out.add(badge.isShown() ? badge.getText() : "");
        }
        return out.toString();
    }

    private static RecyclerView banner(Activity activity, int count) {
        // The banner's pager is the first child of image_group; the wait ends only when the
        // adapter holds exactly count pages.
        RecyclerView pages = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.image_group)).getChildAt(0);
        TestServer.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == count);
        return pages;
    }

    private static void tap(RecyclerView pages, int position) {
        // The scroll lays out the page first, since findViewHolderForAdapterPosition returns null
        // for a position that is not laid out.
        pages.scrollToPosition(position);
        idle(50);
        pages.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void tapApp(ExpandableListView apps, int group, int child) {
        // The child view is built directly from the adapter, so an app can be tapped without its
        // group being expanded or laid out on screen.
        apps.getExpandableListAdapter().getChildView(group, child, false, null, apps).performClick();
        idle(10);
    }

    /** Makes the package launchable, as an installed app is. */
    private void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        // Registers a launcher entry for the package, so a lookup of its launch intent finds it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
    }
}
