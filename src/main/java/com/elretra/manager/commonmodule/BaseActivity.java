/*
 * Sets up every screen on top of an RxLifecycle activity. onCreate runs initWindow before
 * setContentView, so window features can still be requested, and then runs initViews and initData
 * once the layout exists. It also offers a progress dialog created on first use, toasts, activity
 * starts and DialogFragments added without a container. onDestroy dismisses the dialog before the
 * activity goes away.
 */
package com.elretra.manager.commonmodule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of every screen: initWindow, the layout of getLayoutId, then initViews and initData.
 */
public abstract class BaseActivity extends RxAppCompatActivity {
    /**
     * Null until the first showLoading, then reused for every later call.
     */
    private ProgressDialog loading;

    public abstract int getLayoutId();

    public void initWindow() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage("加载中...");
            loading.setCancelable(false);
        }
        loading.show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Class<?> cls) {
        openIntent(new Intent(this, cls));
    }

    public void openIntent(Intent intent) {
        startActivity(intent);
    }

    public void showFragment(DialogFragment fragment) {
        // The fragment is added without a container and tagged with its class's simple name;
        // commitAllowingStateLoss lets this run after state was saved, though the transaction may
        // then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog so it does not outlive the activity's window.
        hideLoading();
        super.onDestroy();
    }
}
