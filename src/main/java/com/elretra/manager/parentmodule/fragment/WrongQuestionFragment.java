/*
 * Shows a cursor-paged list of lesson entries for one course, fetched from
 * lesson_new/error_book/list_app, with pull-to-refresh and load-more. initData reads the arguments
 * stored by newInstance and uses the views found by initView. Paging follows lastId: a refresh
 * resets it to 0, and each successful response replaces it with the server's last_id. A value of
 * -1 stops further load-more requests. The loadData callback fills the shared wrongList, and
 * showList builds the single adapter on the first non-empty result and afterwards only notifies
 * it. Tapping a row opens ErrorBenActivity for that lesson.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.adapter.OnItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.activity.ErrorBenActivity;
import com.elretra.manager.parentmodule.response.WrongListModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;

public class WrongQuestionFragment extends BaseFragment implements View.OnClickListener{
    private String courseId;
    private String functionName;
    private String courseName;
    private int page;
    /**
     * %1$s receives the row's error count and %2$s its question count.
     */
    private String wrongCountFormat = "\u9519\u8bef%1$s\u9898/\u5171%2$s\u9898";
    private ArrayList<WrongListModel.ListBean> wrongList = new ArrayList<>();
    MultiStateView stateView;
    MaterialRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private NormalAdapter adapter;
/**
 * Cursor sent as last_id. 0 asks for the first batch, and -1 is taken as the end of the list.
 */
private int lastId = 0;
    public static WrongQuestionFragment newInstance(String courseId, String functionName, String courseName) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        bundle.putString("function_name", functionName);
        bundle.putString("course_name", courseName);
        WrongQuestionFragment fragment = new WrongQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.fragment_wrongquestion;
    }

    @Override
    public void initView(View view) {
        stateView = (MultiStateView) findView(view, AppResources.IdRes.multiStateView);
        refreshLayout = (MaterialRefreshLayout) findView(view, AppResources.IdRes.mWrongQuestionRefresh);
        recyclerView = (RecyclerView) findView(view, AppResources.IdRes.mRecycleWrong);
    }

    @Override
    public void initData() {
        courseId = getArguments().getString("course_id");
        functionName = getArguments().getString("function_name");
        courseName = getArguments().getString("course_name");

        initRefreshLayout(refreshLayout, stateView);
        initStateView(refreshLayout, stateView);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A reload restarts the cursor at the first page; page itself is not sent.
                page = 1;
                // Resetting the cursor to 0 before the request makes the reload start from the
                // first batch.
                lastId = 0;
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // lastId becomes -1 only when a server response sets it, so load-more stops only
                // after the server has reported the end.
                if (lastId == -1) {
                    ToastUtils.show(refreshLayout, "\u6ca1\u6709\u66f4\u591a\u6570\u636e");
                    refreshLayout.finishRefreshLoadMore();
                } else
                    loadData(2);
            }
        });
    }

    /***
     * mode为1时重新加载
     * mode为2时加载更多
     */
    public void loadData(final int mode) {
        // Only the course id and the cursor are sent. Nothing about pages or grade is included in
        // this request.
        HttpRequestBuilder.create(getActivity(), "lesson_new/error_book/list_app").with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("last_id", lastId + "")
                .build().execute(new HttpCallback<BaseModel<WrongListModel>>() {
            @Override
            public void onSuccess(BaseModel<WrongListModel> model) {
                bindData(model);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mode == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.setLoadMore(true);
                }
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failure leaves lastId unchanged, so a later load-more repeats the same cursor.
                // The whole state view still switches to ERROR.
                refreshLayout.finishRefreshing();
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void bindData(BaseModel<WrongListModel> model) {
                if (mode == 1) {
                    // A reload empties the list before the new batch is appended. A load-more
                    // keeps the existing rows.
                    if (wrongList != null)
                        wrongList.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT)
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                if (model.getData().getList() != null) {
                    wrongList.addAll(model.getData().getList());
                }
                // The cursor is taken from every successful response, before the empty check, so
                // even a batch with no rows can end paging by setting -1.
                lastId = model.getData().getLast_id();

                if (wrongList.size() == 0 || wrongList == null) {
                    showEmpty();
                } else {

                    showList();
                }

            }

            @Override
            public void onNoData(ws_ret ret) {
                // For a load-more, this stops the spinner and keeps the rows and cursor as they
                // are. For a reload, it switches to the empty view.
                if (mode == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    showEmpty();
                }
            }
        });
    }

    private void showEmpty() {
        stateView.setEmptyIcon(getString(AppResources.StringRes.icon_error_ben));
        stateView.setEmptyMsg("\u606d\u559c\u60a8\uff0c\u672c\u5802\u8bfe\u65e0\u9519\u9898\u3002");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);

    }

    private void showList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The layout manager is attached only when the adapter is first built. Later loads
            // keep the same one.
            ParentUtils.setLinearLayout(getActivity(), recyclerView);
            adapter = new NormalAdapter<WrongListModel.ListBean>(
                    wrongList, AppResources.LayoutRes.item_wrongquestion) {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView title = (TextView) holder.getView(AppResources.IdRes.item_wrong_title);
                    TextView time = (TextView) holder.getView(AppResources.IdRes.item_wrong_time);
                    TextView right = (TextView) holder.getView(AppResources.IdRes.item_wrong_right);
                    title.setText(wrongList.get(position).getTitle());
                    time.setText(Utils.formatTime(wrongList.get(position).getCreate_time(), 1));
                    // An error count of 0 shows a fixed text. Otherwise both counts fill the
                    // format, for example 2 and 10 fill %1$s and %2$s.
                    if (wrongList.get(position).getError_count() == 0)
                        right.setText("\u5168\u90e8\u6b63\u786e");
                    else
                        right.setText(String.format(wrongCountFormat, wrongList.get(position).getError_count(), wrongList.get(position).getQuestion_count()));
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), ErrorBenActivity.class);
                    // The lesson id is passed as a String even though the row holds it as another
                    // type. The function and course names come from this fragment's arguments.
                    intent.putExtra("lesson_id", String.valueOf(wrongList.get(position).getLesson_id()));
                    intent.putExtra("function_name", functionName);
                    intent.putExtra("course_name", courseName);
                    intent.putExtra("source_uuid", "");
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }

    }


    @Override
    public void onClick(View view) {

    }
}
