/*
 * Lists one course's error-book entries for one exam type, fetched page by page from
 * "exam_new/toc/student_error_book_list", and opens ErrorLianXiReviseActivity for a tapped entry.
 * newInstance puts course, exam type and names into arguments; initData reads them and triggers a
 * refresh 500 ms later. Pull-to-refresh resets lastId to 0 and replaces wrongList, while load-more
 * sends the lastId from the previous response and appends. A lastId of -1 blocks further load-more
 * requests. The adapter is built on the first non-empty result and afterwards only notified,
 * because it holds the same wrongList instance.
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
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.activity.ErrorLianXiReviseActivity;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.response.WrongKaoshiModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;

public class WrongKaoShiFragment extends BaseFragment implements View.OnClickListener {

    MultiStateView stateView;
    MaterialRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    private NormalAdapter adapter;
    /**
     * Paging cursor: 0 asks for the first page, each response overwrites it from its pagination
     * block, and -1 means no further pages.
     */
    private int lastId = 0;
    private String courseId;
    private String functionName;
    private String courseName;
    private String examType;
    /**
     * Positional arguments are the error count then the total, so 3 wrong of 10 gives "错误3题/共10题".
     */
    private String errorFormat = "错误%1$s题/共%2$s题";

    /**
     * The adapter keeps a reference to this list, so it is cleared and appended in place and never
     * reassigned.
     */
    private ArrayList<WrongKaoshiModel.ListBean> wrongList = new ArrayList<>();

    public static WrongKaoShiFragment newInstance(String courseId, String examType, String functionName,String courseName) {
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("function_name", functionName);
        args.putString("exam_type", examType);
        args.putString("course_name", courseName);

        WrongKaoShiFragment fragment = new WrongKaoShiFragment();
        fragment.setArguments(args);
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
        examType = getArguments().getString("exam_type");

        initRefreshLayout(refreshLayout, stateView);
        initStateView(refreshLayout, stateView);
        // The state view starts in CONTENT so the refresh header is visible for the first
        // automatic load.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

        setupRefresh();
    }

    /**
     * No view in this fragment registers it as a listener, so nothing reaches this method.
     */
    @Override
    public void onClick(View v) {

    }

    private void setupRefresh() {
        // The first load starts 500 ms after setup; the refresh listener is installed on the
        // following lines, well before the delay ends.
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
                // Resetting lastId before requesting makes the request send last_id "0", and load
                // type 1 makes handleData clear the old list.
                lastId = 0;
                requestData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Once the server has signalled the end with -1, load-more is answered locally
                // with a toast and no request.
                if (lastId == -1) {
                    ToastUtils.show(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                requestData(2);
            }
        });
    }

    public void requestData(final int loadType) {
        // Load type 1 means refresh and 2 means load-more; it selects which spinner onAfter closes
        // and whether handleData clears the list.
        HttpRequestBuilder.create(getActivity(),"exam_new/toc/student_error_book_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("paging_type","2")
                .addParams("exam_type", examType)
                .addParams("last_id",String.valueOf(lastId))
                .build()
                .execute(new HttpCallback<BaseModel<WrongKaoshiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WrongKaoshiModel> model) {
                        handleData(model);
                    }

                    @Override
                    public void onAfter() {
                        // Load-more closes only the footer; a refresh closes the header and turns
                        // load-more back on for the new first page.
                        super.onAfter();
                        if (loadType == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        // A failure closes both spinners and switches to the ERROR state for
                        // either load type, hiding any list already shown.
                        refreshLayout.finishRefreshing();
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void handleData(BaseModel<WrongKaoshiModel> baseModel) {
                        // On refresh the old entries are dropped and the view returns to CONTENT.
                        // For example, a refresh returning 10 items with last_id 42 leaves 10
                        // entries, and the next load-more sends "42".
                        if (loadType == 1) {
                            if (wrongList != null) {
                                wrongList.clear();
                            }
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        // getData and getPagenation are read without checks, so a success response
                        // must carry both.
                        lastId = baseModel.getData().getPagenation().getLast_id();
                        // A null list leaves the entries unchanged, so an empty load-more page
                        // keeps the existing list on screen.
                        if (baseModel.getData().getList() != null){
                            wrongList.addAll(baseModel.getData().getList());
                        }
                        if (wrongList.size() == 0 || wrongList == null) {
                            showEmpty();
                        } else {
                            showList();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        // No data on load-more only closes the footer; on refresh the empty state
                        // is shown and wrongList keeps its previous contents.
                        if (loadType == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            showEmpty();
                        }
                    }
                });
    }

    private void showEmpty() {
        // The empty state gets its own icon and message each time before the state switch.
        stateView.setEmptyIcon(getString(AppResources.StringRes.icon_error_ben));
        stateView.setEmptyMsg("暂无错题本");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void showList() {
        // Because the adapter wraps wrongList itself, later loads only need a data-set
        // notification.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NormalAdapter<WrongKaoshiModel.ListBean>(wrongList,AppResources.LayoutRes.item_wrongquestion) {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    TextView titleView = (TextView) holder.getView(AppResources.IdRes.item_wrong_title);
                    TextView timeView = (TextView) holder.getView(AppResources.IdRes.item_wrong_time);
                    TextView rightView = (TextView) holder.getView(AppResources.IdRes.item_wrong_right);

                    titleView.setText(wrongList.get(position).getName());
                    // The date is converted to a string and formatted by Utils.formatTime with
                    // mode 1.
                    timeView.setText(Utils.formatTime(String.valueOf(wrongList.get(position).getDate()),1));
                    rightView.setText(String.format(errorFormat,wrongList.get(position).getErr_num(),wrongList.get(position).getTotal_num()));
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes wrongList directly; the extras are type_id 1, a title
                    // of the course name plus "考试", and the entry's exam paper id as exercise_id.
                    Intent intent = new Intent(getActivity(),ErrorLianXiReviseActivity.class);
                    intent.putExtra("type_id",1);
                    intent.putExtra("title",courseName+"考试");
                    intent.putExtra("exercise_id",wrongList.get(position).getExam_paper_id());
                    startActivity(intent);
                }
            });
            // The layout manager and adapter are attached once, together with the adapter's
            // creation.
            ParentUtils.setLinearLayout(getActivity(),recyclerView);
            recyclerView.setAdapter(adapter);
        }
    }
}
