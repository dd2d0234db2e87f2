/*
 * Login screen: it checks that the user name and password are not empty, then runs a LoginFlow
 * with itself as the callback. On success it routes to the splash advert screen and closes. The
 * policy, forgot-password and activation links each open WebViewNormalActivity through ARouter
 * with a url built on AppConfig.baseUrl and a title. The activation choices sit in a bottom sheet
 * that is built once and reused. The loading indicator is shown just before login starts and
 * hidden in each of the three callbacks.
 */
package com.elretra.manager.loginmodule;

import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.api.AppConfig;

/**
 * LoginOutActivity returns here through this route path.
 */
@Route(path = "/loginK/LoginActivity")
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginFlow.LoginCallback {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView resetPasswordView;
    private TextView policyView;
    private TextView resetAccountView;
    private BottomSheetDialog activationSheet;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    @Override
    public void initViews() {
        usernameEdit = (EditText) findView(R.id.login_username_edit);
        passwordEdit = (EditText) findView(R.id.login_password_edit);
        loginButton = (Button) findView(R.id.login_login);
        resetAccountView = (TextView) findView(R.id.login_reset_account);
        resetPasswordView = (TextView) findView(R.id.login_reset_password);
        policyView = (TextView) findView(R.id.login_policy);

        resetPasswordView.setClickable(true);
        resetPasswordView.setOnClickListener(this);
        resetAccountView.setClickable(true);
        resetAccountView.setOnClickListener(this);
        loginButton.setClickable(true);
        loginButton.setOnClickListener(this);
        policyView.setClickable(true);
        policyView.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // One listener serves all four clickable views, so the action is chosen by view id; other
        // ids are ignored.
        int id = view.getId();
        if (id == R.id.login_login) {
            login();
        } else if (id == R.id.login_reset_account) {
            showActivationSheet();
        } else if (id == R.id.login_reset_password) {
            openResetPassword();
        } else if (id == R.id.login_policy) {
            ARouter.getInstance().build("/login/WebViewNormalActivity")
                    .withString("url", AppConfig.baseUrl + "home/policy")
                    .withString("title", "使用条款和隐私政策")
                    .navigation();
        }
    }

    private void openResetPassword() {
        ARouter.getInstance().build("/login/WebViewNormalActivity")
                .withString("url", AppConfig.baseUrl + "mobile/mb_password")
                .withString("title", "忘记密码")
                .navigation();
    }

    private void showActivationSheet() {
        // Built on the first tap and kept in activationSheet, so later taps only show it again.
        // Each choice dismisses the sheet before it navigates.
        if (activationSheet == null) {
            activationSheet = new BottomSheetDialog(this);
            View sheet = getLayoutInflater().inflate(R.layout.login_bottom_sheet_active, null);
            TextView kidActivateButton = (TextView) sheet.findViewById(R.id.bottom_1);
            TextView cancelButton = (TextView) sheet.findViewById(R.id.bottom_cancel);
            kidActivateButton.setClickable(true);
            TextView inviteActivateButton = (TextView) sheet.findViewById(R.id.bottom_2);
            inviteActivateButton.setClickable(true);
            kidActivateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activationSheet.dismiss();
                    ARouter.getInstance().build("/login/WebViewNormalActivity")
                            .withString("url", AppConfig.baseUrl + "mobile/mb_active")
                            .withString("title", "kid激活")
                            .navigation();
                }
            });
            inviteActivateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activationSheet.dismiss();
                    ARouter.getInstance().build("/login/WebViewNormalActivity")
                            .withString("url", AppConfig.baseUrl + "mobile/mb_active/invite")
                            .withString("title", "邀请码激活")
                            .navigation();
                }
            });
            cancelButton.setClickable(true);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activationSheet.dismiss();
                }
            });
            activationSheet.setContentView(sheet);
        }
        activationSheet.show();
    }

    private void login() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Invalid input returns here before showLoading, so no loading indicator is left showing.
        if (!validateInput(username, password)) {
            return;
        }
        // 开始登录
        LoginFlow loginFlow = new LoginFlow(this, username, password, false);
        loginFlow.setLoginCallback(this);
        showLoading();
        loginFlow.login();
    }

    private boolean validateInput(String username, String password) {
        // The user name is checked first, so with both fields empty only the user-name prompt is
        // shown. Spaces count as input, because isEmpty only tests for zero length.
        if (TextUtils.isEmpty(username)) {
            showToast("请输入用户名");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return false;
        }
        return true;
    }

    @Override
    public void showMessage(String text) {
        hideLoading();
        showToast(text);
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        // 登录成功后，跳转至启动页
        navigateToSplash();
    }

    /**
     * Finishing here keeps back on the splash screen from returning to the login form.
     */
    public void navigateToSplash() {
        ARouter.getInstance().build("/splash/K12AdvertActivity").navigation();
        finish();
    }

    @Override
    public void onLoginCancel() {
        hideLoading();
    }
}
