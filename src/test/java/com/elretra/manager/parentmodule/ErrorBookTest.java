/*
 * Drives the error-book screen under Robolectric against the local TestServer. open logs in over
 * HTTP, stores the user and the first relation in UserManager, builds WrongCourseListActivity and
 * waits for its course tabs. Each test then picks a ViewPager page (exercise, exam or lesson
 * fragment), waits for exact row counts, pages with load-more, refreshes, and taps the first row
 * to check the Intent that gets started. Every view lookup first idles the main looper for 100 ms,
 * so pending UI work and network callbacks run before the search. Some tests edit
 * TestServer.get().db directly to change what the next request returns.
 */
package com.elretra.manager.parentmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.elretra.manager.TestServer;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.activity.WrongCourseListActivity;
import com.elretra.manager.parentmodule.fragment.WrongKaoShiFragment;
import com.elretra.manager.parentmodule.fragment.WrongLianXiFragment;
import com.elretra.manager.parentmodule.fragment.WrongQuestionFragment;
import com.elretra.manager.qingzhou.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import platform.PlatformServer;

/**
 * The error book of S001's student 301 (stubs/data/errorbook.json), opened as home app 48 opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorBookTest {
    /**
     * Set by open and read by every helper, so each test must call open before anything else.
     */
    private WrongCourseListActivity activity;

    @Test
    public void exercisesPageByThirtyAndOpenTheParentsExercise() throws IOException {
        open("parent2");
        // For this login the exercise page's first load holds exactly 30 rows.
        RecyclerView list = rows(WrongLianXiFragment.class, 30);
        // The first row shows its start and end times, each formatted with Utils.formatTime mode
        // 4, joined by "~".
        assertEquals(Utils.formatTime("1693530000", 4) + "~" + Utils.formatTime("1693616400", 4),
                ((TextView) row(list).findViewById(R.id.item_wronglx_timestartend)).getText().toString());
        // A failed load-more leaves the page number; the next one adds that page to the same list.
        TestServer.whileRoute("/exercise/errorbook_list", (p, r) -> PlatformServer.fail(500, "服务器错误"), () -> {
            // While the list route answers 500, load-more runs and state waits until the
            // fragment's MultiStateView reaches ERROR.
            refresh(WrongLianXiFragment.class).autoRefreshLoadMore();
            state(MultiStateView.ViewState.ERROR);
        });
        // Kept so the assertion after pageOn can show the next page was appended to the same list
        // rather than the list being rebuilt.
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        // The retry must load the next page of one row (30 + 1 = 31), after which a further
        // load-more finds nothing.
        pageOn(WrongLianXiFragment.class, 31);
        assertSame(layout, list.getLayoutManager());
        // Empties err_numbers on the second exercise of course "1" in the stored data. The refresh
        // that follows reloads page one, so the count drops from 31 back to 30.
        TestServer.get().db.getAsJsonObject("errorbook").getAsJsonObject("S001/301").getAsJsonObject("exercises").getAsJsonArray("1")
                .get(1).getAsJsonObject().add("err_numbers", new JsonArray());
        refresh(WrongLianXiFragment.class).autoRefresh();
        list = rows(WrongLianXiFragment.class, 30);
        // One row view shows an all-correct row and a row with errors in turn, as when scrolled.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A single holder is bound to positions 0 and 1 in turn, so anything one bind leaves
        // behind must be reset by the next.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        RecyclerView grid = holder.itemView.findViewById(R.id.item_wronglx_erroritemrecycle);
        TextView errorText = holder.itemView.findViewById(R.id.item_wronglx_errortext);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // Row 1 now has no error numbers: the text shows the all-correct label and the grid shows
        // nothing, whether or not it has an adapter.
        assertEquals("全部正确 0", errorText.getText() + " " + (grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount()));
        adapter.bindViewHolder(holder, 0);
        // Rebinding row 0 clears that label and fills the grid with its one error number.
        assertEquals(" 1", errorText.getText() + " " + grid.getAdapter().getItemCount());
        // For the parent account, tapping the first row opens the exercise commit screen with
        // these extras.
        started(tap(list), "LianXiCommitActivity", "activity_key", 1, "exercise_id", 901,
                "function_name", "错题本", "course_name", "数学", "is_error_ben", 1);
    }

    @Test
    public void examsFollowTheCursorAndOpenTheReview() throws IOException {
        open("student");
        ((ViewPager) activity.findViewById(R.id.wrong_course_pager)).setCurrentItem(1, false);
        // The exam page loads 10 rows, the next page adds two (12), and the refresh then restarts
        // from the first page's 10.
        rows(WrongKaoShiFragment.class, 10);
        pageOn(WrongKaoShiFragment.class, 12);
        refresh(WrongKaoShiFragment.class).autoRefresh();
        started(tap(rows(WrongKaoShiFragment.class, 10)), "ErrorLianXiReviseActivity", "type_id", 1, "title", "数学考试", "exercise_id", 701);
    }

    @Test
    public void lessonsFollowTheCursorRestartOnRefreshAndOpenTheLesson() throws IOException {
        // Student login, so a row tap in this test opens a screen built for the student role.
        open("student");
        ((ViewPager) activity.findViewById(R.id.wrong_course_pager)).setCurrentItem(2, false);
        // The lesson page loads 10 rows, the next page adds one (11), and the refresh restarts the
        // cursor back at 10.
        rows(WrongQuestionFragment.class, 10);
        pageOn(WrongQuestionFragment.class, 11);
        refresh(WrongQuestionFragment.class).autoRefresh();
        started(tap(rows(WrongQuestionFragment.class, 10)), "ErrorBenActivity", "lesson_id", "501", "function_name", "错题本",
                "course_name", "数学", "source_uuid", "");
    }

    @Test
    public void studentsExercisesEmptyCourseAndFailingRequest() throws IOException {
        open("student");
        // Removing err_numbers entirely, rather than emptying it, must still render as zero errors
        // on row 1.
        TestServer.get().db.getAsJsonObject("errorbook").getAsJsonObject("S001/301").getAsJsonObject("exercises").getAsJsonArray("1")
                .get(1).getAsJsonObject().remove("err_numbers");
        RecyclerView list = rows(WrongLianXiFragment.class, 30);
        assertEquals("错误1题", ((TextView) row(list).findViewById(R.id.item_wrong_right)).getText().toString());
        assertEquals("错误0题", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_wrong_right)).getText().toString());
        // For the student, the same tap opens the review screen with type 0 and a title built from
        // the function and course names.
        started(tap(list), "ErrorLianXiReviseActivity", "type_id", 0, "title", "错题本 数学", "exercise_id", 901);
        ((TabLayout) activity.findViewById(R.id.wrong_course_tabs)).getTabAt(1).select();
        state(MultiStateView.ViewState.EMPTY);
        // Dropping every server session invalidates the stored tokens, so the reload fails and the
        // view turns to ERROR.
        TestServer.get().sessions.clear();
        refresh(WrongLianXiFragment.class).autoRefresh();
        state(MultiStateView.ViewState.ERROR);
    }

    /** Logs in as LoginFlow does (first relation) and opens the error book as app 48 does. */
    private void open(String username) throws IOException {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The cloud login carries no token yet, so post sends an empty k12token header.
        JsonObject user = post("cloud/member/login", "", "username", username, "password", "123456");
        String token = user.get("token").getAsString();
        UserManager.getInstance().setUser(context, new Gson().fromJson(user, User.class));
        RelationModel.ListEntity relation = new Gson().fromJson(post("cloud/index_relation_list", token, "kid",
                user.get("kid").getAsString()).getAsJsonArray("list").get(0), RelationModel.ListEntity.class);
        // Identity login with type 0 and the child's user id returns the school token. It is
        // stored as both the school token and the student token.
        String school = post("school/identity/login", token, "type", "0", "user_id", "" + relation.getUser_id(), "school_code",
                relation.getSchool_code(), "child_user_id", "" + relation.getChild_list().getUser_id()).get("school_token").getAsString();
        relation.setSchool_token(school);
        relation.setStudentToken(school);
        UserManager.getInstance().setRelation(context, relation);
        UserManager.getInstance().setUserType(relation.getUser_type());
        activity = Robolectric.buildActivity(WrongCourseListActivity.class,
                new Intent(context, WrongCourseListActivity.class).putExtra("function_name", "错题本")).setup().get();
        // The course tabs are filled only after an asynchronous request, so no test may touch the
        // pager before this returns.
        TestServer.waitFor(() -> ((TabLayout) activity.findViewById(R.id.wrong_course_tabs)).getTabCount() > 0);
    }

    /**
     * params alternate key and value; an odd count throws ArrayIndexOutOfBoundsException. The
     * method returns only the response's "data" object, and I/O failures propagate as IOException.
     */
    private static JsonObject post(String path, String token, String... params) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) body.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(TestServer.get().url() + path).header("k12token", token).post(body.build()).build();
        // try-with-resources closes the response even if parsing throws.
        try (Response response = OkHttpRequest.CLIENT.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T view(Class<? extends Fragment> tab, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null) return (T) f.getView().findViewById(id);
        return null;
    }

    private MaterialRefreshLayout refresh(Class<? extends Fragment> tab) {
        return view(tab, R.id.mWrongQuestionRefresh);
    }

    private RecyclerView rows(Class<? extends Fragment> tab, int count) {
        // Waits for an exact count, so overshooting the expected rows never satisfies the wait.
        TestServer.waitFor(() -> {
            RecyclerView list = view(tab, R.id.mRecycleWrong);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        // A fresh lookup, because the list seen inside the wait is out of scope here.
        return view(tab, R.id.mRecycleWrong);
    }

    /** Loads the next page up to count rows, then finds no more. */
    private void pageOn(Class<? extends Fragment> tab, int count) {
        refresh(tab).autoRefreshLoadMore();
        rows(tab, count);
        // The second load-more must find no more pages, which the screen reports only through a
        // toast.
        refresh(tab).autoRefreshLoadMore();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    private void state(MultiStateView.ViewState state) {
        TestServer.waitFor(() -> {
            // Always checks the exercise fragment, whichever tab is selected.
            MultiStateView view = view(WrongLianXiFragment.class, R.id.multiStateView);
            return view != null && view.getViewState() == state;
        });
    }

    private static android.view.View row(RecyclerView list) {
        // Throws NullPointerException if position 0 has not been laid out yet.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private Intent tap(RecyclerView list) {
        row(list).performClick();
        // Returns null when the click started nothing, which makes started fail with
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void started(Intent intent, String screen, Object... extras) {
        // screen names a class in the parentmodule.activity package. extras alternate key and
        // expected value, compared with equals, so an Integer 1 does not match a String "1".
        assertEquals("com.elretra.manager.parentmodule.activity." + screen, intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
    }
}
