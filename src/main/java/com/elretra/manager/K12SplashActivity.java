/*
 * Startup screen. It fills the shared AppConfig with fixed route, user-center and region values,
 * requests runtime permissions, then runs AppInitializer with itself as the callback. When
 * AppInitializer reports hasPermissions as false, it reads the saved user name and password 300 ms
 * later. With both present it logs in through LoginFlow; otherwise it opens the login page. On
 * login success it opens either the advert page or the home screen for the user type, depending on
 * whether an ad was shown in the last 24 hours and whether the user just logged in.
 */
package com.elretra.manager;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.AppInitializer;
import com.elretra.manager.commonmodule.utils.SpUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.loginmodule.LoginFlow;
import com.elretra.manager.qingzhou.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Description:启动页
 */
@Route(path = "/splash/K12SplashActivity")
public class K12SplashActivity extends BaseActivity implements AppInitializer.InitCallback, LoginFlow.LoginCallback {

    /**
     * Saved credentials, filled by readCredentials and passed to LoginFlow in login.
     */
    private String userName;
    private String password;
    /**
     * Posts the delayed credential read. onDestroy clears its pending callbacks.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_layout;
    }

    /**
     * 初始化配置(路由服务地址、用户中心域名、区域ID)
     */
    private void initAppConfig() {
        AppConfig.routeUrl = "http://approute.edu-platform.example/api/route";
        AppConfig.userHost = "http://www.edu-platform.example/";
        AppConfig.regionId = "1556";
    }

    @Override
    public void initData() {
        // Runs before permissions and AppInitializer, so the values are set first. The Flavors
        // region and user-host services then find non-empty fields and keep them.
        initAppConfig();
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.CHANGE_NETWORK_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    // granted is true only when every requested permission was granted. Any denial
                    // shows the dialog.
                    if (granted) {
                        initApp();
                    } else {
                        showPermissionDeniedDialog();
                    }
                });
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(K12SplashActivity.this);
        // The dialog cannot be cancelled, so the user must choose. "Later" continues startup
        // without the permissions; "settings" opens this app's details page and closes the splash.
        builder.setTitle("申请权限失败，请前往设置。").setCancelable(false).setNegativeButton("稍后尝试",
                (dialog, which) -> initApp()).setPositiveButton("去设置", (dialog, which) -> {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            finish();
        });
        builder.show();
    }

    @Override
    public void onPermissionResult(boolean hasPermissions) {
        if (!hasPermissions) {
            // readCredentials runs 300 ms later on the main thread. onDestroy drops it if the
            // activity is already gone.
            handler.postDelayed(this::readCredentials, 300);
        }
    }

    /**
     * 初始化APP内容
     */
    private void initApp() {
        // Registered before init is called, so results from init come back to this activity.
        AppInitializer.setInitCallback(this);
        AppInitializer.init(this, true);
    }


    /**
     * 登陆到首页
     */
    private void login() {
        // LoginFlow reports back through showMessage, onLoginSuccess or onLoginCancel. Each of
        // them hides the loading indicator shown here.
        LoginFlow loginFlow = new LoginFlow(this, userName, password, true);
        loginFlow.setLoginCallback(this);
        showLoading();
        loginFlow.login();
    }

    /**
     * 读取登陆配置(帐号信息)
     */
    private void readCredentials() {
        userName = SpUtils.getString(K12SplashActivity.this, "UserName", "");//读取用户名
        password = SpUtils.getString(K12SplashActivity.this, "PassWord", "");//读取密码
        autoLogin();
    }

    /**
     * 有帐号信息则自动登陆, 否则跳转到登陆页面
     */
    private void autoLogin() {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {//用户名或密码为空
            goToLoginPage();
        } else {
            //尝试登陆(成功则跳转到首页)
            login();
        }
    }

    /**
     * 跳转到登陆页面
     */
    private void goToLoginPage() {
        ARouter.getInstance().build("/loginK/LoginActivity").navigation();
        // Finishing removes the splash from the back stack, so Back from the login page does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks stops a delayed readCredentials from starting a login after
        // the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /* ================ LoginFlow.LoginCallback implementation begin ================ */
    @Override
    public void showMessage(String message) {
        // Any message from LoginFlow is treated as a failed login and sends the user to the manual
        // login page.
        hideLoading();
        goToLoginPage();
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        // app刚打开的时候
        if (!UserManager.getInstance().isFromLogin()) {
            long t = SpUtils.getLong(K12SplashActivity.this, "LAST_ADVERT_TIME", 0L);
            // 是否可以跳过广告页
            boolean canSkip = t != 0 && System.currentTimeMillis() - t < 60 * 60 * 1000 * 24;
            if (canSkip) {
                if (UserManager.getInstance().getUserType() == 1) {
                    //教师
                    ARouter.getInstance().build("/teacher/TeachIndexActivity").navigation();
                } else if (UserManager.getInstance().getUserType() == 2) {
                    //家长
                    ARouter.getInstance().build("/parent/ParentIndexActivity").navigation();
                } else if (UserManager.getInstance().getUserType() == 0) {
                    //学生
                    ARouter.getInstance().build("/parent/StudentIndexActivity").navigation();
                }
            } else {
                // K12AdvertActivity routes to the home screen itself after the ad.
                openActivity(K12AdvertActivity.class);
            }


        } else {//刚登录成功的时候
            if (UserManager.getInstance().getUserType() == 1) {
                //教师
                ARouter.getInstance().build("/teacher/TeachIndexActivity").navigation();
            } else if (UserManager.getInstance().getUserType() == 2) {
                //家长
                ARouter.getInstance().build("/parent/ParentIndexActivity").navigation();
            } else if (UserManager.getInstance().getUserType() == 0) {//学生
                ARouter.getInstance().build("/parent/StudentIndexActivity").navigation();
            }
        }
        // Reset so that a later login success on app launch takes the ad-check path again.
        UserManager.getInstance().setFromLogin(false);
        // Finishes in every branch, including an unknown user type for which no home screen
        // opened.
        finish();
    }

    @Override
    public void onLoginCancel() {
        hideLoading();
        // Cancelling the auto-login falls back to the manual login page.
        goToLoginPage();
    }
    /* ================ LoginFlow.LoginCallback implementation end ================ */
}
