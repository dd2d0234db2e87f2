/*
 * Sets up every tab on top of an RxLifecycle fragment. onCreateView inflates getLayoutId and
 * passes the root to initView, and onViewCreated then calls initData, so data loading runs after
 * the views are bound. Helpers build and start intents from the host activity, show toasts and add
 * DialogFragments to the child fragment manager. Two more helpers make the empty and error pages
 * of a MultiStateView trigger a MaterialRefreshLayout refresh.
 */
package com.elretra.manager.commonmodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of every tab: the layout of getLayoutId, then initView and initData.
 */
public abstract class BaseFragment extends RxFragment {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public View findView(View view, int id) {
        return view.findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public Intent createIntent(Class<?> cls) {
        return new Intent(getActivity(), cls);
    }

    public void openActivity(Class<?> cls) {
        openIntent(createIntent(cls));
    }

    public void openIntent(Intent intent) {
        startActivity(intent);
    }

    public void showDialogFragment(DialogFragment fragment) {
        // Uses the child fragment manager, so the dialog follows this fragment's lifecycle rather
        // than the activity's, tagged by its simple class name.
        getChildFragmentManager().beginTransaction().add(fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * A tap on the empty view loads again.
     */
    public void initRefreshLayout(final MaterialRefreshLayout refreshLayout, MultiStateView stateView) {
        // Only the EMPTY page gets a listener; the reload itself comes from whatever refresh
        // listener the layout has.
        stateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(v -> refreshLayout.autoRefresh());
    }

    /**
     * A tap on the error view shows the content again and loads again.
     */
    public void initStateView(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        stateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(v -> {
            // Switching to CONTENT first removes the error page, so the refresh runs over the
            // normal content.
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            refreshLayout.autoRefresh();
        });
    }
}
