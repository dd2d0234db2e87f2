/*
 * Drives a parent's home page: an advert banner, grouped app tiles and a notice list with unread
 * badges, all filled from one combined HomePageModel. During data setup the model cached for the
 * current child is bound first. Then three requests, for adverts, apps and notices, each
 * subscribed on the io scheduler, are zipped into a fresh model, which is saved to that cache and
 * bound on the main thread; pull-to-refresh reruns the same requests. homePageModel is the shared
 * state: request fallbacks, advert taps and badge clearing read it, and clearing a badge edits it
 * and saves it again. Taps are dispatched by event code and function id to native screens, web
 * views, other installed apps or a share action, and clearing a badge reports the function as read
 * to the server.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ExpandableAppAdapter;
import com.elretra.manager.commonmodule.adapter.OnItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.HomePageAdvertModel;
import com.elretra.manager.commonmodule.response.HomePageAppModel;
import com.elretra.manager.commonmodule.response.HomePageMesModel;
import com.elretra.manager.commonmodule.response.HomePageModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.ActionRouter;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.commonmodule.utils.LogUtils;
import com.elretra.manager.commonmodule.utils.SpUtils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerBase;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerNormal;
import com.elretra.manager.loginmodule.LoginSwitchUsersFragment;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.activity.ActiveListActivity;
import com.elretra.manager.parentmodule.activity.ChengzhangIndexActivity;
import com.elretra.manager.parentmodule.activity.DaoXueActivity;
import com.elretra.manager.parentmodule.activity.EvaluateListActivity;
import com.elretra.manager.parentmodule.activity.ExamIndexActivity;
import com.elretra.manager.parentmodule.activity.GrowthDetailActivity;
import com.elretra.manager.parentmodule.activity.KetangFenxiActivity;
import com.elretra.manager.parentmodule.activity.LianxiNewIndexActivity;
import com.elretra.manager.parentmodule.activity.ParentJiaoXiaoListActivity;
import com.elretra.manager.parentmodule.activity.QingjiaIndexActivity;
import com.elretra.manager.parentmodule.activity.SuZhiBaoGaoActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.parentmodule.activity.WebViewAiCuotiActivity;
import com.elretra.manager.parentmodule.activity.WebViewNormalActivity;
import com.elretra.manager.parentmodule.activity.WrongCourseListActivity;
import com.elretra.manager.parentmodule.response.HomeThreeModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as click listener for the switch-user button (onClick) and for app tiles in the expandable
 * list (onAppClick). initData reads the views looked up in initView, so it depends on initView
 * having run first.
 */
public class ParentHomePageFragment extends BaseLazyFragment implements View.OnClickListener, ExpandableAppAdapter.OnAppClickListener {
    public static final String TAG = ParentHomePageFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView listView;
    private RecyclerView noticeRecyclerView;
    private BaseAdapter noticeAdapter;
    private TextView schoolNameTv, teacherNameTv;
    private ImageView switchUserView;
    private RecyclerViewBannerNormal bannerView;
    /**
     * Latest combined page data: first the per-child cache, then each zipped network result.
     * Request fallbacks, advert clicks and markAppRead read it, and markAppRead also edits it and
     * saves it back.
     */
    private HomePageModel homePageModel;
    /**
     * Replaced on each bindAppGroups call with non-empty groups; markAppRead redraws the tiles
     * through whichever adapter is current.
     */
    private ExpandableAppAdapter appAdapter;
    /**
     * Stays true until initData has finished its first bind, so onFragmentVisible does not redraw
     * the notice list during that first pass.
     */
    private boolean isFirstLoad = true;
    /**
     * Notice data that the notice adapter reads at bind time. bindMessages sets it to null first
     * and leaves it null when the list is empty, which makes the adapter report zero rows.
     */
    private HomePageMesModel mesModel;

    public static ParentHomePageFragment newInstance() {
        return new ParentHomePageFragment();
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.fragment_parent_home_page;
    }

    @Override
    public void initView(View rootView) {
        // Only the switch-user button gets a listener here; the refresh, banner, group, app and
        // notice listeners are attached later, in setupRefresh and when data is bound.
        switchUserView = (ImageView) findView(rootView, AppResources.IdRes.switch_user);
        bannerView = (RecyclerViewBannerNormal) findView(rootView, AppResources.IdRes.image_group);
        schoolNameTv = (TextView) findView(rootView, AppResources.IdRes.school_name_tv);
        noticeRecyclerView = (RecyclerView) findView(rootView, AppResources.IdRes.home_notice_rv);
        teacherNameTv = (TextView) findView(rootView, AppResources.IdRes.teacher_name_tv);
        listView = (ExpandableListView) findView(rootView, AppResources.IdRes.list_view);
        refreshLayout = (SwipeRefreshLayout) findView(rootView, AppResources.IdRes.refreshLayout);
        switchUserView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        schoolNameTv.setText(UserManager.getInstance().getPersonalModel(getActivity()).getSchool_name());
        // The student number is prefixed only when a student model is stored; otherwise the text
        // starts with the name alone.
        String text = "";
        if (UserManager.getInstance().getStudentModel(getActivity()) != null)
            text = "" + UserManager.getInstance().getStudentModel(getActivity()).getStudent_no();
        text += UserManager.getInstance().getPersonalModel(getActivity()).getDetails().getName();
        // Example: student number 7 and name N give 欢迎7N的 followed by the label ParentUtils
        // returns for the identity code.
        teacherNameTv.setText("欢迎".concat(text.concat("的").concat(ParentUtils.getIdentityName(UserManager.getInstance().getPersonalModel(getActivity()).getDetails().getIdentity()))));
        // Order matters here. The refresh listener is set first. Next the cache is bound so the
        // page has content at once. Then the network request replaces it, and the cached model
        // doubles as the per-section fallback when one of those requests fails.
        setupRefresh();
        loadCachedHomePage();
        requestHomePage();
        // Cleared only after the first bind, so later visibility changes redraw the notice rows.
        this.isFirstLoad = false;
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the whole three-request zip; its onComplete or onError is what
                // stops the spinner.
                requestHomePage();
            }
        });
    }

    @Override
    public void onFragmentVisible() {
        // Skipped on the first load because initData has just bound fresh data. Later it redraws
        // the notice rows, so unread counts cleared by taps show when the user comes back to this
        // page.
        if (!this.isFirstLoad) {
            if (this.noticeAdapter != null) {
                this.noticeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 加载本地缓存的首页数据
     */
    private void loadCachedHomePage() {
        try {
            // The cache key ends in the current child's user id, so each child relation has its
            // own cached page; for example user id 42 gives the key MODULE_LIST42.
            homePageModel = (HomePageModel) SpUtils.readObject(getActivity(), "MODULE_LIST" + UserManager.getInstance().getRelation(getActivity()).getChild_list().getUser_id());
            if (homePageModel != null) {
                bindHomePage();
            }
        } catch (Exception e) {
            // Exceptions from the read or from binding are only printed; initData still goes on to
            // the network request afterwards.
            e.printStackTrace();
        }
    }

    private void requestHomePage() {
        // Each source wraps one callback-based HTTP request in an Observable that emits one model
        // and completes on every callback path. bindUntilEvent(DESTROY) stops delivery once the
        // fragment is destroyed, and subscribeOn(Schedulers.io()) starts the request off the main
        // thread.
        Observable ad = Observable.create(new ObservableOnSubscribe<HomePageAdvertModel>() {
            @Override
            public void subscribe(final ObservableEmitter<HomePageAdvertModel> emitter) throws Exception {
                // All three requests send the same header pair; only the path differs between
                // them.
                HttpRequestBuilder
                        .request(getActivity(), "3in1/public/home_ad")
                        .addHeader("k12av", "1.1")
                        .build().execute(new HttpCallback<BaseModel<HomePageAdvertModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HomePageAdvertModel> data) {
                        handleData(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // The shown (cached) section keeps the zip moving, so a failed request
                        // leaves it on screen and in the cache; with none, an empty model.
                        emitter.onNext(homePageModel != null ? homePageModel.getHomePageAdvertModel() : new HomePageAdvertModel());
                        emitter.onComplete();
                    }

                    public void handleData(BaseModel<HomePageAdvertModel> data) {
                        // On success the server payload replaces this section, whatever the cache
                        // held for it.
                        emitter.onNext(data.getData());
                        emitter.onComplete();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // No data yields an empty section rather than the cached one, so the next
                        // save overwrites this section of the cache.
                        emitter.onNext(new HomePageAdvertModel());
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io());
        Observable apps = Observable.create(new ObservableOnSubscribe<HomePageAppModel>() {
            @Override
            public void subscribe(final ObservableEmitter<HomePageAppModel> emitter) throws Exception {
                HttpRequestBuilder
                        .request(getActivity(), "3in1/public/home_app_new")
                        .addHeader("k12av", "1.1")
                        .build().execute(new HttpCallback<BaseModel<HomePageAppModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HomePageAppModel> data) {
                        handleData(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // homePageModel is read when the failure arrives, so after an earlier
                        // successful refresh the fallback is that last result, not the startup
                        // cache.
                        emitter.onNext(homePageModel != null ? homePageModel.getHomePageAppModel() : new HomePageAppModel());
                        emitter.onComplete();
                    }

                    public void handleData(BaseModel<HomePageAppModel> data) {
                        emitter.onNext(data.getData());
                        emitter.onComplete();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // As with adverts, no data yields an empty apps model; bindAppGroups then
                        // leaves the shown tiles alone if that model has no groups.
                        emitter.onNext(new HomePageAppModel());
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io());
        Observable messages=Observable.create(new ObservableOnSubscribe<HomePageMesModel>() {
            @Override
            public void subscribe(final ObservableEmitter<HomePageMesModel> emitter) throws Exception {
                HttpRequestBuilder
                        .request(getActivity(), "3in1/public/home_notice")
                        .addHeader("k12av", "1.1")
                        .build().execute(new HttpCallback<BaseModel<HomePageMesModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HomePageMesModel> data) {
                        handleData(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // For notices, a fallback that still has rows keeps the unread counts last
                        // shown, including any a tap has already cleared in that model.
                        emitter.onNext(homePageModel != null ? homePageModel.getHomePageMesModel() : new HomePageMesModel());
                        emitter.onComplete();
                    }

                    public void handleData(BaseModel<HomePageMesModel> data) {
                        emitter.onNext(data.getData());
                        emitter.onComplete();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // An empty notice model makes bindMessages set mesModel to null when it
                        // carries no rows, which clears the notice list.
                        emitter.onNext(new HomePageMesModel());
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io());
        // zip emits only when each of the three sources has emitted once. That is why every
        // callback above emits a model on failure or no data instead of erroring. Otherwise
        // one failed request would leave the page and the refresh spinner waiting forever.
        Observable.zip(ad, apps, messages, new Function3<HomePageAdvertModel, HomePageAppModel, HomePageMesModel, HomePageModel>() {
            @Override
            public HomePageModel apply(HomePageAdvertModel modelAd, HomePageAppModel modelApp, HomePageMesModel modelMessage) throws Exception {
                // Example: an advert model from the server, the cached apps model after a failed
                // apps request and an empty notice model are combined into one page model.
                return new HomePageModel(modelAd, modelApp,modelMessage);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HomePageModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(HomePageModel data) {
                        // Runs on the main thread because of observeOn, which the view binding
                        // below needs. Saving before binding keeps the cache equal to what is
                        // drawn, keyed by the child that is current at delivery time.
                        homePageModel = data;
                        if (homePageModel != null) {
                            SpUtils.saveObject(getActivity(), "MODULE_LIST" + UserManager.getInstance().getRelation(getActivity()).getChild_list().getUser_id(), homePageModel);
                            bindHomePage();
                            // Gson serialises only the notice section, and only for this log line.
                            LogUtils.log("HomePageMesModel+首次"+new Gson().toJson(homePageModel.getHomePageMesModel()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The three callbacks never signal errors themselves, so this covers
                        // exceptions thrown inside the chain; the spinner is stopped either way.
                        showToast(e.getMessage());
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        // Each source completes after its single item, so zip completes right
                        // after its one emission and the spinner stops.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private void bindHomePage() {
        // Each section binds on its own; a null section keeps whatever that part of the screen
        // showed before.
        if (homePageModel.getHomePageAdvertModel() != null) {
            bindAdverts(homePageModel.getHomePageAdvertModel());
        }
        if (homePageModel.getHomePageAppModel() != null) {
            bindAppGroups(homePageModel.getHomePageAppModel());
        }
        if (homePageModel.getHomePageMesModel() != null) {
            bindMessages(homePageModel.getHomePageMesModel());
        }
    }

    private void bindAdverts(HomePageAdvertModel data) {
        // No adverts hides the whole banner rather than showing an empty one.
        if (data.getList() == null || data.getList().size() <= 0) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            List<String> imgs = new ArrayList<>();
            // Image URLs keep list order, so banner index i is the same index onAdvertClick looks
            // up in homePageModel.
            for (int i = 0; i < data.getList().size(); i++) {
                imgs.add(data.getList().get(i).getPic_url());
            }
            bannerView.setBannerData(imgs, new RecyclerViewBannerBase.BannerClickListener() {
                @Override
                public void onBannerClick(int i) {
                    onAdvertClick(i);
                }
            });
        }
    }

    private void bindAppGroups(HomePageAppModel data) {
        // A missing or empty group list leaves the previous adapter and tiles in place.
        if (data.getGroup() != null && data.getGroup().size() > 0) {
            listView.setGroupIndicator(null);//去掉箭头
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    // Returning true consumes group taps, so groups cannot be collapsed; together
                    // with the expand loop below, the groups stay open.
                    return true;
                }
            });
            // A new adapter is built on each bind instead of updating the old one, which is why
            // the click listener is set again on it.
            appAdapter = new ExpandableAppAdapter(getActivity(), data.getGroup());
            appAdapter.setOnAppClickListener(this);
            listView.setAdapter(appAdapter);
            for (int a = 0; a < data.getGroup().size(); a++) {
                listView.expandGroup(a);
            }
            // Fixes the list height to fit all groups and their children, so every expanded tile
            // is laid out at full size.
            setListHeight(listView, appAdapter);
        }
    }

    private void bindMessages(HomePageMesModel data) {
        // Reset first so that a list without rows leaves mesModel null and the adapter reports
        // zero items.
        mesModel=null;
        if (data.getList() != null && data.getList().size() > 0) {
            mesModel=data;
            // The adapter is created once and reads mesModel whenever it binds, so later refreshes
            // only need notifyDataSetChanged.
            if (noticeAdapter==null){
                noticeAdapter=new BaseAdapter() {
                    @Override
                    protected void bindView(BaseViewHolder holder, int position) {
                        TextView tv_name=(TextView) holder.getView(AppResources.IdRes.tv_name);
                        TextView tv_count=(TextView) holder.getView(AppResources.IdRes.message_count_tv);
                        // Reads mesModel at bind time, not the argument of bindMessages, so rows
                        // reflect the latest notice model that had rows.
                        tv_name.setText(mesModel.getList().get(position).getName());
                        setUnreadCount(tv_count,mesModel.getList().get(position).getUnread());
                    }

                    @Override
                    protected int getItemLayout(int position) {
                        return AppResources.LayoutRes.item_home_notice;
                    }

                    @Override
                    public int getItemCount() {
                        // Returning 0 while mesModel is null is what lets a refresh with no
                        // notices empty the list.
                        return mesModel == null ? 0 : mesModel.getList().size();
                    }
                };
                noticeAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The read report goes out only for rows that showed a badge. The badge is
                        // then cleared in the model held by homePageModel, and the row redraws on
                        // the next notifyDataSetChanged, such as the one in onFragmentVisible.
                        if(mesModel.getList().get(position).getUnread()>0){
                            reportFunctionRead(mesModel.getList().get(position).getFunction_id());
                        }
                        mesModel.getList().get(position).setUnread(0);//首页接口取消红点
                        // Ids that openModule does not list open nothing, though the badge has
                        // still been cleared and reported.
                        openModule(mesModel.getList().get(position).getFunction_id());
                    }
                });
                //添加线性layout给recyclerView
                noticeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                //设置固定大小
                noticeRecyclerView.setHasFixedSize(true);
                //给recycleView设置adapter
                noticeRecyclerView.setAdapter(noticeAdapter);
            }else {
                noticeAdapter.notifyDataSetChanged();
            }
        } else if (noticeAdapter != null) {
            // An emptied list takes the rows shown before off the screen.
            noticeAdapter.notifyDataSetChanged();
        }
    }

    private void openModule(int function_id){
        // Maps a notice function id to a screen; the cases repeat some of those under event 4 in
        // onAppClick, and an id that is not listed falls through with no action.
        switch (function_id){
            case 1://1：校讯
                openActivity(ParentJiaoXiaoListActivity.class);
                break;
            case 21:
                openActivity(GrowthDetailActivity.class);
                break;
            case 22:
                openActivity(ChengzhangIndexActivity.class);
                break;
            case 23:
                // Returns silently without a personal model. Otherwise the student id fills %1$s;
                // for example id 5 gives app/archives/app_archives/cards?student_id=5, appended to
                // the base URL.
                PersonalModel personalModel = UserManager.getInstance().getPersonalModel(getActivity());
                if (personalModel == null) return;
                String cardsPath = String.format("app/archives/app_archives/cards?student_id=%1$s", personalModel.getDetails().getStudent_id());
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", personalModel.getDetails().getName() + "的学籍卡");
                intent.putExtra("url", Utils.getBaseUrl() + cardsPath);
                startActivity(intent);
                break;
            case 26://26   素质报告
                openActivity(SuZhiBaoGaoActivity.class);
                break;
            case 62://62    课堂分析
                this.startActivity(new Intent(getContext(), KetangFenxiActivity.class));
                break;
        }
    }

    private void setUnreadCount(TextView tvCount, int unread) {
        // Badge rule: 0 hides it, 1 to 99 shows the number (for example 5 shows 5), and above 99
        // shows 99+.
        if (unread == 0) {
            tvCount.setVisibility(View.GONE);
        } else if (unread > 0 && unread <= 99) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(unread + "");
        } else {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText("99+");
        }
    }

    /**
     * Sums the measured heights of every group row and every child row and fixes the list to that
     * height, so all rows are laid out at full size. Example: two groups of 40 px and three
     * children of 60 px give 80 + 180 = 260 px.
     */
    public void setListHeight(ExpandableListView listView, ExpandableAppAdapter adapter) {
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View groupView = adapter.getGroupView(i, false, null, listView);
            // measure(0, 0) passes a spec of 0, which MeasureSpec reads as size 0 with mode
            // UNSPECIFIED, so each row reports its natural height.
            groupView.measure(0, 0);
            totalHeight += groupView.getMeasuredHeight();
        }

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                // convertView is passed as null, so the adapter supplies a view used only for
                // measuring; it is not attached to the list.
                View listItem = adapter.getChildView(i, j, false, null, listView);
                listItem.measure(0, 0);

                totalHeight += listItem.getMeasuredHeight();
            }
        }

        // Relies on the list already having layout params, which a view inflated into a parent
        // layout has.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Only the switch-user button is wired to this listener.
        if (v.getId() == AppResources.IdRes.switch_user) {
            final List<RelationModel.ListEntity> users = UserManager.getInstance().getRelationList(getActivity());
            LoginSwitchUsersFragment fragment = LoginSwitchUsersFragment.newInstance(users, 1);
            fragment.setOnUserSwitchListener(new LoginSwitchUsersFragment.OnUserSwitchListener() {
                @Override
                public void onSwitch(int index) {
                    // On a choice the selected relation is stored before restarting through the
                    // splash route, so the new session and the per-child cache key use the new
                    // child. The current activities are then closed through ParentUtils.
                    UserManager.getInstance().setFromLogin(true);
                    UserManager.getInstance().setRelation(getActivity(), users.get(index));

                    ARouter.getInstance().build("/splash/K12SplashActivity").navigation();
                    ParentUtils.finishActivities(getActivity());
                }

                @Override
                public void onCancel() {
                }
            });
            showDialogFragment(fragment);
        }
    }

    /**
     * Looks the advert up by banner position in homePageModel, so it acts on whatever model is
     * bound now. Any exception, for example from a malformed parameter string, is printed and the
     * tap does nothing.
     */
    public void onAdvertClick(int position) {
        try {
            // The event code picks the action: 2 launches another installed app, 5 shares, 3 and 4
            // do nothing for adverts, and any other code opens the advert URL in WebViewActivity.
            switch (homePageModel.getHomePageAdvertModel().getList().get(position).getEvent()) {
                case 2:
                    Intent intentApp = getActivity().getPackageManager().getLaunchIntentForPackage(homePageModel.getHomePageAdvertModel().getList().get(position).getAndroid_package());
                    // The parameter string loses its first and last characters and is split on
                    // commas. Example: {"a":"1","b":"2"} yields the entries "a":"1" and "b":"2".
                    // For the first entry, field runs from index 1 to the colon minus one, giving
                    // a, and value runs from the colon plus two up to the last character, giving
                    // 1.
                    List<String> parameters = Arrays.asList(homePageModel.getHomePageAdvertModel().getList().get(position).getPackage_parameter().substring(1, homePageModel.getHomePageAdvertModel().getList().get(position).getPackage_parameter().length() - 1).split(","));
                    if (intentApp != null) {

                        for (int i = 0; i < parameters.size(); i++) {
                            String entry = parameters.get(i);
                            String field = entry.substring(1, entry.indexOf(":") - 1);
                            String value = entry.substring(entry.indexOf(":") + 2, entry.length() - 1);
                            intentApp.putExtra(field, value);
                        }
                        // setFlags replaces any flags on the launch intent with NEW_TASK alone, so
                        // the other app starts in its own task.
                        intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentApp);
                    } else {
                        //当前应用不存在
                        ToastUtils.show(listView, "请先下载应用:" + homePageModel.getHomePageAdvertModel().getList().get(position).getName());
                    }
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5://微信分享
                    // Without the app of package com.tencent.mm installed, the share is refused
                    // with a toast.
                    if (getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm") == null) {
                        ToastUtils.show(listView, "请先安装微信");
                        return;
                    }
                    String shareStr = homePageModel.getHomePageAdvertModel().getList().get(position).getParameter();
                    if (TextUtils.isEmpty(shareStr)) return;
                    // Pairs are read by position, not by key. Example: x=T&y=C&z=U gives title T,
                    // content C and image U. A third pair with nothing after = splits into a
                    // single element, because split drops trailing empty strings, and gives an
                    // empty image URL.
                    String[] shareParams = shareStr.split("&");
                    String title = shareParams[0].split("=")[1];
                    String content = shareParams[1].split("=")[1];
                    String imgUrl = shareParams[2].split("=").length == 1 ? "" : shareParams[2].split("=")[1];
                    ActionRouter.shareToWeChat(getActivity(), title, content, imgUrl);
                    break;
                default://默认为webUrl（web内部打开）
                    // Advert URLs are used as they are, whereas app URLs in onAppClick get the
                    // base URL prefixed; an empty URL makes the tap do nothing.
                    if (TextUtils.isEmpty(homePageModel.getHomePageAdvertModel().getList().get(position).getUrl())) return;
                    Intent intent=new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url",homePageModel.getHomePageAdvertModel().getList().get(position).getUrl());
                    openIntent(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 模块读取上报
     *
     * @param function_id 模块id
     */
    private void reportFunctionRead(final int function_id) {
        // Sends the function id as a form parameter to pm/set_all_model. The outcome is only
        // logged; callers clear the local unread count whether or not the report succeeds.
        HttpRequestBuilder
                .formRequest(getActivity(), "pm/set_all_model")
                .addHeader("k12av", "1.1")
                .addParams("function_id", function_id + "")
                .with(this)
                .build().execute(new HttpCallback<Object>() {
            @Override
            public void onFail(ws_ret result) {
                LogUtils.log("HomePage" + result.getMsg());
            }

            @Override
            public void onSuccess(Object data) {
                LogUtils.log("HomePage" + data.toString());
            }
        });
    }

    /**
     * Acts only on a tile with unread items. It clears the tapped item, reports it and redraws the
     * tiles. Then it clears every item with the same function id across all groups of
     * homePageModel, saving the cache each time one matches; for example, the same function in two
     * groups is cleared in both and saved twice.
     */
    private void markAppRead(HomePageAppModel.GroupBean.AppBean data) {
        if (data.getUnread() > 0) {
            data.setUnread(0);
            reportFunctionRead(data.getFunction_id());
            appAdapter.notifyDataSetChanged();
            // This loop changes the model that gets cached, so reopening the page does not bring
            // the badge back from the cache; a later network refresh still supplies the server's
            // counts.
            for (int g = 0; g < homePageModel.getHomePageAppModel().getGroup().size(); g++) {
                for (int p = 0; p < homePageModel.getHomePageAppModel().getGroup().get(g).getApp().size(); p++) {
                    if (homePageModel.getHomePageAppModel().getGroup().get(g).getApp().get(p).getFunction_id() == data.getFunction_id()) {
                        homePageModel.getHomePageAppModel().getGroup().get(g).getApp().get(p).setUnread(0);
                        SpUtils.saveObject(getActivity(), "MODULE_LIST" + UserManager.getInstance().getRelation(getActivity()).getChild_list().getUser_id(), homePageModel);
                    }
                }
            }
        }
    }

    @Override
    public void onAppClick(HomePageAppModel.GroupBean.AppBean data) {
        try {
            markAppRead(data);
            Intent intent = null;
            switch (data.getEvent()) {
                case 2:
                    Intent intentApp = getActivity().getPackageManager().getLaunchIntentForPackage(data.getAndroid_package());
                    // Same stripping of the first and last characters and key/value parsing as in
                    // onAdvertClick.
                    List<String> parameters = Arrays.asList(data.getPackage_parameter().substring(1, data.getPackage_parameter().length() - 1).split(","));
                    if (intentApp != null) {

                        for (int i = 0; i < parameters.size(); i++) {
                            String entry = parameters.get(i);
                            String field = entry.substring(1, entry.indexOf(":") - 1);
                            String value = entry.substring(entry.indexOf(":") + 2, entry.length() - 1);
                            intentApp.putExtra(field, value);
                        }
                        intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentApp);
                    } else {
                        //当前应用不存在
                        ToastUtils.show(listView, "请先下载应用:" + data.getName());
                    }
                    break;
                case 3:
                    // Under event 3, ids 11 and 30 open fixed paths under the base URL and pass
                    // function_id along; 69 and 902 open the app URL in their own web activities,
                    // and other ids use WebViewNormalActivity.
                    switch (data.getFunction_id()){
                        case 11:
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("function_id", data.getFunction_id());
                            intent.putExtra("title", data.getName());
                            intent.putExtra("url", Utils.getBaseUrl() + "app/exam_primary/app_exam_list/index");
                            startActivity(intent);
                            break;
                        case 30:
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("function_id", data.getFunction_id());
                            intent.putExtra("title", data.getName());
                            intent.putExtra("url", Utils.getBaseUrl() + "app/test/test_app_primary/index");
                            startActivity(intent);
                            break;
                        case 69:
                            intent = new Intent(getActivity(), WebViewAiCuotiActivity.class);
                            intent.putExtra("title", data.getName());
                            intent.putExtra("url", Utils.getBaseUrl() + data.getUrl());
                            startActivity(intent);
                            break;
                        case 902:
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", data.getName());
                            intent.putExtra("url", Utils.getBaseUrl() + data.getUrl());
                            this.startActivity(intent);
                            break;
                        default:
                            intent = new Intent(getActivity(), WebViewNormalActivity.class);
                            intent.putExtra("title", data.getName());
                            intent.putExtra("url", Utils.getBaseUrl() + data.getUrl());
                            startActivity(intent);
                            break;
                    }
                    break;
                case 4:
                    // Under event 4 most ids map to native screens; ids not listed open the app
                    // URL under the base URL in WebViewActivity.
                    switch (data.getFunction_id()){
                        case 6:
                            intent = createIntent(ActiveListActivity.class);
                            // Ids 6 and 7 open the same list screen, told apart by Active_Type 1
                            // or 2.
                            intent.putExtra("Active_Type", 1);
                            intent.putExtra("url", Utils.getBaseUrl() + data.getUrl());
                            startActivity(intent);
                            break;
                        case 7:
                            intent = createIntent(ActiveListActivity.class);
                            intent.putExtra("Active_Type", 2);
                            intent.putExtra("url", Utils.getBaseUrl() + data.getUrl());
                            startActivity(intent);
                            break;
                        case 10: //10   练习
                            intent = new Intent(getActivity(), LianxiNewIndexActivity.class);
                            intent.putExtra("function_name", data.getName());
                            openIntent(intent);
                            break;
                        case 11://11    考试
                            // Ids 11 and 30 open the same exam index screen and differ only in the
                            // function_id extra.
                            Intent intentExam = new Intent(getContext(), ExamIndexActivity.class);
                            intentExam.putExtra("function_name", data.getName());
                            intentExam.putExtra("function_id", data.getFunction_id());
                            this.startActivity(intentExam);
                            break;
                        case 30:
                            Intent intentPre = new Intent(getContext(), ExamIndexActivity.class);
                            intentPre.putExtra("function_name", data.getName());
                            intentPre.putExtra("function_id", data.getFunction_id());
                            this.startActivity(intentPre);
                            break;
                        case 34:
                            PersonalModel.DetailsEntity details = UserManager.getInstance().getPersonalModel(getActivity()).getDetails();
                            // The student id and name fill %1$s and %2$s; for example id 5 and
                            // name N give ...index?student_id=5&student_name=N.
                            String schedulePath = String.format(Utils.getBaseUrl() + "app/schedule/app_schedule/index?student_id=%1$s&student_name=%2$s", details.getStudent_id(), details.getName());
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", schedulePath);
                            intent.putExtra("title", data.getName());
                            startActivity(intent);
                            break;
                        case 43:
                            // 需要在 IM 消息界面根据 IM 账号定向发送消息
                            if (!TextUtils.isEmpty(UserManager.getInstance().getPersonalModel(getActivity()).getDetails().getStudent_easemob_account())) {
                                intent = new Intent(getActivity(), ChatActivity.class);
                                intent.putExtra("userId", UserManager.getInstance().getPersonalModel(getActivity()).getDetails().getStudent_easemob_account());

                                openIntent(intent);
                            } else {
                                // Without an IM account for the student no chat is opened, and a
                                // toast is shown instead.
                                showToast("暂无班牌信息");
                            }
                            break;
                        case 13:
                            intent = new Intent(getActivity(), DaoXueActivity.class);
                            intent.putExtra("function_name", data.getName());
                            openIntent(intent);
                            break;
                        case 48:
                            Intent wrongCourseIntent = new Intent(getActivity(), WrongCourseListActivity.class);
                            wrongCourseIntent.putExtra("function_name", data.getName());
                            openIntent(wrongCourseIntent);
                            break;
                        case 19://19 请假
                            openActivity(QingjiaIndexActivity.class);
                            break;
                        case 20://20  评价
                            openActivity(EvaluateListActivity.class);
                            break;
                        case 21:
                            openActivity(GrowthDetailActivity.class);
                            break;
                        case 22:
                            openActivity(ChengzhangIndexActivity.class);
                            break;
                        case 23:
                            PersonalModel personalModel = UserManager.getInstance().getPersonalModel(getActivity());
                            // As in openModule, a missing personal model ends the tap with no
                            // feedback.
                            if (personalModel == null) return;
                            String cardsPath = String.format("app/archives/app_archives/cards?student_id=%1$s", personalModel.getDetails().getStudent_id());
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", personalModel.getDetails().getName() + "的学籍卡");
                            intent.putExtra("url", Utils.getBaseUrl() + cardsPath);
                            startActivity(intent);
                            break;
                        case 26://26   素质报告
                            openActivity(SuZhiBaoGaoActivity.class);
                            break;
                        case 62://62    课堂分析
                            this.startActivity(new Intent(getContext(), KetangFenxiActivity.class));
                            break;
                        default:
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", data.getName());
                            intent.putExtra("url", Utils.getBaseUrl() + data.getUrl());
                            startActivity(intent);
                            break;
                    }
                    break;
                case 6:
                    // Event 6 requests the app URL as given, without the base URL, and opens the
                    // url field of the response.
                    HttpRequestBuilder
                            .urlRequest(getActivity(), data.getUrl())
                            .build()
                            .execute(new HttpCallback<BaseModel<HomeThreeModel>>() {
                                @Override
                                public void onSuccess(BaseModel<HomeThreeModel> data) {
                                    handleData(data);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    showToast(result.getMsg());
                                }

                                public void handleData(BaseModel<HomeThreeModel> data) {
                                    // Here data is the response, because the callback parameter
                                    // hides the tapped app of the same name.
                                    if (TextUtils.isEmpty(data.getData().getUrl())) {

                                        showToast("url不能为空");
                                    } else {
                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                        // The returned URL is opened as it is, and unlike most
                                        // other web view cases no title is passed.
                                        intent.putExtra("url", data.getData().getUrl());
                                        openIntent(intent);
                                    }
                                }

                                @Override
                                public void onNoData(ws_ret result) {
                                    showToast(result.getMsg());
                                }
                            });
                    break;
                default://默认为webUrl（web内部打开）
                    // Other events need a URL; an empty one ends the tap silently, after the badge
                    // has already been cleared.
                    if (TextUtils.isEmpty(data.getUrl())) return;
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", data.getName());
                    intent.putExtra("url", Utils.getBaseUrl() + data.getUrl());
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
