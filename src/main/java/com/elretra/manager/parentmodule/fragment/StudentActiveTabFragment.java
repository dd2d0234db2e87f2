/*
 * Hosts one web page, whose address comes in through the arguments set by newInstance, inside a
 * pull-to-refresh layout. Loading is deferred: initData only registers on EventBus and reads the
 * URL, while initLazy loads the page, wires refresh and back-key handling, and registers with
 * StudentActiveMainActivity so the host's back press can step back through page history. A bus
 * event of type 10006 reloads the page.
 */
package com.elretra.manager.parentmodule.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.event.BusEvent;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.parentmodule.activity.StudentActiveMainActivity;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudentActiveTabFragment extends BaseLazyFragment implements StudentActiveMainActivity.BackPressHandler {

    MaterialRefreshLayout refreshLayout;
    ProgressWebView webView;

    private String url;

    /**
     * The address is stored under "url", the same key initData reads back.
     */
    public static StudentActiveTabFragment newInstance(String url) {
        StudentActiveTabFragment fragment = new StudentActiveTabFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.active_web_view_layout;
    }

    @Override
    public void initView(View view) {
        refreshLayout = (MaterialRefreshLayout) findView(view, AppResources.IdRes.mRefresh);
        webView = (ProgressWebView) findView(view, AppResources.IdRes.mWebView);
    }

    @Override
    public void initData() {
        // Registered once here and removed in onDestroy; EventBus rejects a second registration of
        // the same instance.
        EventBus.getDefault().register(this);
        url = getArguments().getString("url");
    }

    @Override
    public void initLazy() {
        super.initLazy();

        // Relies on initView having bound the views and initData having read url, since loadUrl
        // and both listeners use them.
        loadUrl();

        setRefreshListener();

        setWebKeyListener();

        ((StudentActiveMainActivity) getActivity()).registerBackPressHandler(this);
    }

    private void setWebKeyListener() {
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the first back key event (repeat count 0) is handled, and only while the
                // page has history; returning false passes the key on.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setRefreshListener() {
        // The page is a single document, so the load-more footer is disabled and only pull-down
        // refresh remains.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                // The spinner closes after a fixed 500 ms rather than when the reload finishes.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }

    private void loadUrl() {
        // A null or empty address shows a toast and loads nothing; the refresh and back handlers
        // are still installed afterwards.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(refreshLayout, "地址出错！");
            return;
        }
        webView.loadUrl(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(BusEvent anEvent) {
        if (anEvent.getType() == 10006) {
            // Events can arrive whenever the fragment is registered, so the web view is checked
            // before reloading.
            if (webView != null) {
                webView.reload();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed along with the view, before the base class tears the view down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // While the page has history this steps back one page and returns false; with no history
        // it returns true and leaves the page alone.
        if (webView != null && webView.canGoBack()){
            webView.goBack();
            return false;
        }
        return true;
    }
}
