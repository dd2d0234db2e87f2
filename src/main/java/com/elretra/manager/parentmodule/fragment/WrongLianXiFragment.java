/*
 * Shows a paged list of exercise entries for one course, fetched from exercise/errorbook_list,
 * with pull-to-refresh and load-more. newInstance stores the course id, function name and course
 * name as arguments. initData reads them back and uses the state view, refresh layout and list
 * that initView found, so initView must run first. Each refresh or load-more calls loadData, whose
 * callback fills the shared wrongList and sets the page and totalCount fields that the next
 * load-more checks. showList builds the adapter once, choosing one of two row layouts and click
 * targets by user type, and after that only notifies it of changes.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.adapter.OnItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.activity.ErrorLianXiReviseActivity;
import com.elretra.manager.parentmodule.activity.LianXiCommitActivity;
import com.elretra.manager.parentmodule.response.WrongLianXiModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;

public class WrongLianXiFragment extends BaseFragment {
    private String courseId;
    private String functionName;
    private String courseName;
    private NormalAdapter adapter;
    /**
     * Page number sent with each request. A refresh sets it to 1, a load-more raises it by one,
     * and a successful non-empty response replaces it with the page the server reports.
     */
    private int page;
    /**
     * The single %1$s placeholder receives the size of a row's err_numbers list in the compact row
     * layout.
     */
    private String wrongTitleFormat = "\u9519\u8bef%1$s\u9898";
    /**
     * The field is never reassigned, only cleared and appended to, so both adapters and the click
     * listeners always index the same list.
     */
    private ArrayList<WrongLianXiModel.ListEntity> wrongList = new ArrayList<>();
    MultiStateView stateView;
    MaterialRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Total reported by the server's pagination. It stays 0 until the first non-empty response, so
     * load-more stops before any data has arrived.
     */
    private int totalCount;
    /**
     * Holds the error grid of the row bound most recently. bindItem assigns it just before
     * loadErrorNumbers reads it, so those two steps must stay in that order.
     */
    private RecyclerView errorRecyclerView;

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.fragment_wrongquestion;
    }

    /**
     * The argument keys written here must match the keys initData reads.
     */
    public static WrongLianXiFragment newInstance(String courseId, String functionName, String courseName) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        bundle.putString("function_name", functionName);
        bundle.putString("course_name", courseName);
        WrongLianXiFragment fragment = new WrongLianXiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        stateView = (MultiStateView) findView(view, AppResources.IdRes.multiStateView);
        refreshLayout = (MaterialRefreshLayout) findView(view, AppResources.IdRes.mWrongQuestionRefresh);
        recyclerView = (RecyclerView) findView(view, AppResources.IdRes.mRecycleWrong);
    }

    @Override
    public void initData() {
        // A fragment created without newInstance has no arguments, so getArguments() returns null
        // and these reads throw.
        courseId = getArguments().getString("course_id");
        functionName = getArguments().getString("function_name");
        courseName = getArguments().getString("course_name");

        initRefreshLayout(refreshLayout, stateView);
        initStateView(refreshLayout, stateView);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        initRefresh();
    }

    private void initRefresh() {
        // The first load comes from this autoRefresh, run 500 ms after setup, not from a direct
        // loadData call.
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
                page = 1;
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Pages are taken as 30 rows each. With totalCount 75, page 2 gives 60 < 75 so
                // page 3 is requested, and page 3 gives 90 >= 75 so the toast is shown and no
                // request is sent.
                if (page * 30 >= totalCount) {
                    ToastUtils.show(refreshLayout, "\u6ca1\u6709\u66f4\u591a\u6570\u636e");
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    // page is raised before the request. bindData later overwrites it with the
                    // page number the server reports; a failed or empty load-more lowers it again.
                    page++;
                    loadData(2);
                }
            }
        });
    }

    /***
     * mode为1时重新加载
     * mode为2时加载更多
     */
    public void loadData(final int mode) {

        // Sends the course id, paging_type 2, the current page and the grade of the stored user.
        // The user and its details must be non-null here, or building the request throws.
        HttpRequestBuilder.create(getActivity(), "exercise/errorbook_list").with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("paging_type", "2")
                .addParams("grade_id", String.valueOf(UserManager.getInstance().getUser(getActivity()).getDetails().getGrade_id()))
                .addParams("page", String.valueOf(page))
                .build().execute(new HttpCallback<BaseModel<WrongLianXiModel>>() {
            @Override
            public void onSuccess(BaseModel<WrongLianXiModel> model) {
                bindData(model);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The mode decides which spinner to stop. After a reload, load-more is switched
                // back on.
                if (mode == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.setLoadMore(true);
                }
            }

            @Override
            public void onFail(ws_ret ret) {
                // On a failed load-more, this undoes the increment from onRefreshLoadMore, so the
                // next attempt asks for the same page again. Any failure, whether reload or
                // load-more, switches the whole state view to ERROR.
                if (mode == 2)
                    page--;
                refreshLayout.finishRefreshing();
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void bindData(BaseModel<WrongLianXiModel> model) {
                // A reload clears the list before appending, so the new first page replaces old
                // rows. A load-more keeps them and appends.
                if (mode == 1) {
                    if (wrongList != null)
                        wrongList.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT)
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                if (model.getData().getList() != null)
                    wrongList.addAll(model.getData().getList());

                // Page and total are updated only when rows exist. An empty result shows the empty
                // view and leaves both fields as they were.
                if (wrongList.size() == 0 || wrongList == null) {
                    showEmpty();
                } else {
                    // Overwriting the local counter with the server's page keeps the two in step.
                    // The server's value also wins if it differs from the incremented one.
                    page = model.getData().getPagenation().getPage();
                    totalCount = model.getData().getPagenation().getTotal();
                    showList();
                }

            }

            @Override
            public void onNoData(ws_ret ret) {
                // For a load-more, this undoes the page increment and only stops the spinner, so
                // the rows already shown stay. For a reload, it switches to the empty view.
                if (mode == 2) {
                    page--;
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    showEmpty();
                }
            }
        });
    }

    private void showEmpty() {
        stateView.setEmptyIcon(getString(AppResources.StringRes.icon_error_ben));
        stateView.setEmptyMsg("\u6682\u65e0\u9519\u9898\u672c");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);

    }

    private void showList() {
        // Once the adapter exists, later loads only notify it. The layout choice, click listener
        // and layout manager below are therefore applied once.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The user type is read only when the adapter is first built. Type 2 gets the detailed
            // row with avatar and error grid and opens LianXiCommitActivity. Any other type gets
            // the compact row and opens ErrorLianXiReviseActivity.
            if (UserManager.getInstance().getUserType() == 2) {
                adapter = new NormalAdapter<WrongLianXiModel.ListEntity>(
                        wrongList, AppResources.LayoutRes.item_wrong_lianxilist) {
                    @Override
                    protected void bindItem(BaseViewHolder holder, final int position) {
                        SimpleDraweeView avatar = (SimpleDraweeView)
                                holder.getView(AppResources.IdRes.item_wronglx_avatar);
                        TextView name = (TextView) holder.getView(AppResources.IdRes.item_wronglx_name);
                        TextView time = (TextView) holder.getView(AppResources.IdRes.item_wronglx_time);
                        ImageView img = (ImageView) holder.getView(AppResources.IdRes.item_wronglx_img);
                        TextView content = (TextView) holder.getView(AppResources.IdRes.item_wronglx_content);
                        TextView timestartend = (TextView) holder.getView(AppResources.IdRes.item_wronglx_timestartend);
                        TextView errortext = (TextView) holder.getView(AppResources.IdRes.item_wronglx_errortext);
                        errorRecyclerView = (RecyclerView) holder.getView(AppResources.IdRes.item_wronglx_erroritemrecycle);
                        Utils.loadAvatar(avatar.getContext(), wrongList.get(position).getTeacher_name(),
                                String.valueOf(wrongList.get(position).getSex()), avatar, wrongList.get(position).getAvatar(), 20);
                        // A null or empty error list shows fixed HTML text in colour #4CB636 and
                        // empties the grid; a row with errors fills the grid and clears the text,
                        // so a recycled row keeps nothing of the row it showed before.
                        if (wrongList.get(position).getErr_numbers() == null || wrongList.get(position).getErr_numbers().size() == 0) {
                            errortext.setText(Html.fromHtml("<font color=#4CB636>\u5168\u90e8\u6b63\u786e</font>"));
                            errorRecyclerView.setAdapter(null);
                        } else{
                            errortext.setText("");
                            loadErrorNumbers(position);
                        }
                        name.setText(wrongList.get(position).getTeacher_name());
                        time.setText(Utils.formatTime(String.valueOf(wrongList.get(position).getCreated()), 2));
                        // The icon is visible only when is_errbook equals exactly 1. Every other
                        // value hides it with GONE, which also removes its space.
                        img.setVisibility(wrongList.get(position).getIs_errbook() == 1 ?
                                View.VISIBLE : View.GONE);
                        content.setText(wrongList.get(position).getContent());
                        // The start and end times are formatted separately and joined by "~".
                        timestartend.setText(Utils.formatTime(String.valueOf(wrongList.get(position).getStart_time()), 4)
                                + "~" + Utils.formatTime(String.valueOf(wrongList.get(position).getEnd_time()), 4));
                    }
                };
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(getActivity(),LianXiCommitActivity.class);
                        // activity_key is fixed at 1. is_error_ben carries the tapped row's
                        // is_errbook value, so the target screen knows the same flag shown by the
                        // icon.
                        intent.putExtra("activity_key", 1);
                        intent.putExtra("exercise_id", wrongList.get(position).getExercise_id());
                        intent.putExtra("function_name", functionName);
                        intent.putExtra("course_name", courseName);
                        intent.putExtra("is_error_ben", wrongList.get(position).getIs_errbook());
                        startActivity(intent);
                    }
                });
            } else {
                adapter = new NormalAdapter<WrongLianXiModel.ListEntity>(
                        wrongList, AppResources.LayoutRes.item_wrong_question) {
                    @Override
                    protected void bindItem(BaseViewHolder holder,  int position) {
                        TextView title = (TextView) holder.getView(AppResources.IdRes.item_wrong_title);
                        TextView time = (TextView) holder.getView(AppResources.IdRes.item_wrong_time);
                        TextView right = (TextView) holder.getView(AppResources.IdRes.item_wrong_right);
                        title.setText(wrongList.get(position).getContent());
                        time.setText(Utils.formatTime(String.valueOf(wrongList.get(position).getCreated()), 1));
                        // A null err_numbers counts as 0. For example, a row with three entries
                        // fills %1$s with "3".
                        right.setText(String.format(wrongTitleFormat, wrongList.get(position).getErr_numbers() == null ? 0 : wrongList.get(position).getErr_numbers().size()));

                    }
                };
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(getActivity(), ErrorLianXiReviseActivity.class);
                        // type_id is fixed at 0. The title joins the function name and course name
                        // with one space, for example "Math Grade" from "Math" and "Grade".
                        intent.putExtra("type_id", 0);
                        intent.putExtra("title", functionName + " " + courseName);
                        intent.putExtra("exercise_id", wrongList.get(position).getExercise_id());
                        startActivity(intent);
                    }
                });
            }
            // RecyclerView setup happens only once, together with the adapter, so a load-more keeps
            // the scroll position.
            ParentUtils.setLinearLayout(getActivity(), recyclerView);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Gives the current row's grid its own layout and adapter, built over that row's err_numbers.
     * The span count is the screen width minus 50, divided by 44 dp in pixels and floored. For
     * example, a 1080 px width at 3x density gives 1030 / 132 ≈ 7.8, so 7 columns.
     */
    private void loadErrorNumbers(final int position) {
        // span count derived from the screen width and 44dp cells
        ParentUtils.setGridLayout(getActivity(), errorRecyclerView,
                (int) Math.floor((Utils.getScreenWidth(getActivity()) - 50) / Utils.dip2px(getActivity(),
                        44.0F)));
        errorRecyclerView.setAdapter(new NormalAdapter<WrongLianXiModel.ListEntity.ErrNumbersEntity>(
                wrongList.get(position).getErr_numbers(), AppResources.LayoutRes.item_wrong_lianxierror) {
            @Override
            protected void bindItem(BaseViewHolder holder, int index) {
                TextView error = (TextView) holder.getView(AppResources.IdRes.item_wronglx_error);
                // Each cell shows the entry's number text. The cell index selects the entry within
                // the err_numbers list of the row at position.
                error.setText(wrongList.get(position).getErr_numbers().get(index).getNumber());
                // A color value of 1 picks the red background. Any other value picks the yellow
                // one.
                error.setBackground(ContextCompat.getDrawable(getActivity(), wrongList.get(position).getErr_numbers().get(index).getColor() == 1 ?
                        AppResources.DrawableRes.wrong_lianxierror_red : AppResources.DrawableRes.wrong_lianxierror_yellow));
            }
        });
    }

}
