/*
 * Drives the splash screen and the login screen, each test starting from LoginTest.reset with a
 * fresh server and no session. The splash tests vary what is saved (credentials, the child-switch
 * flag, the last advert time, granted or refused permissions) and read where the app goes through
 * started(). That call consumes the next started intent and names its class or, for system
 * screens, its action. The login screen tests press its controls and check toasts, the loading
 * dialog and the pages it opens.
 */
package com.elretra.manager.loginmodule;

import static com.elretra.manager.loginmodule.LoginTest.await;
import static com.elretra.manager.loginmodule.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.elretra.manager.K12AdvertActivity;
import com.elretra.manager.K12SplashActivity;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.SpUtils;
import com.elretra.manager.commonmodule.utils.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The app's start (splash) and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {
    private Application app;

    @Before
    public void setUp() {
        app = LoginTest.reset();
    }

    /**
     * Grants every permission listed, so the splash goes on without a permission request;
     * refusedPermissionsAskToGoToSettingsOrGoOn skips this call and gets the request instead.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void appStartsAtLoginScreenWithoutSavedCredentials() {
        grant();
        // Cleared so the assertion below shows the splash itself sets the default host.
        AppConfig.baseUrl = null;
        Robolectric.buildActivity(K12SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), started());
        assertEquals("http://s.edu-platform.example/", AppConfig.baseUrl);
    }

    @Test
    public void splashLogsSavedUserIn() {
        grant();
        SpUtils.put(app, "UserName", "teacher");
        SpUtils.put(app, "PassWord", "123456");
        Robolectric.buildActivity(K12SplashActivity.class).setup();
        // No LAST_ADVERT_TIME is saved yet, so a successful saved login shows the advert screen
        // first.
        assertEquals(K12AdvertActivity.class.getName(), started());
        // After a child switch only the stored identity logs in again, and the main screen follows.
        SpUtils.put(app, "PassWord", "wrong");
        // The wrong password is saved, so reaching the teacher main screen shows it was not
        // checked; after setLoggedIn(false), the same wrong password sends the splash back to the
        // login screen.
        UserManager.getInstance().setFromLogin(true);
        Robolectric.buildActivity(K12SplashActivity.class).setup();
        assertEquals("com.elretra.manager.teachermodule.activity.TeachIndexActivity", started());
        UserManager.getInstance().setLoggedIn(false);
        Robolectric.buildActivity(K12SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), started());
        // The advert was shown within 24 h: straight to the role's main screen.
        SpUtils.put(app, "PassWord", "123456");
        SpUtils.putLong(app, "LAST_ADVERT_TIME", System.currentTimeMillis());
        Robolectric.buildActivity(K12SplashActivity.class).setup();
        assertEquals("com.elretra.manager.teachermodule.activity.TeachIndexActivity", started());
    }

    @Test
    public void refusedPermissionsAskToGoToSettingsOrGoOn() {
        // Without grant the splash requests its permissions and deny refuses them all; the refusal
        // dialog's negative button goes on to login, its positive one opens the app's system
        // settings, which started reports by action.
        deny(Robolectric.buildActivity(K12SplashActivity.class).setup().get());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        deny(Robolectric.buildActivity(K12SplashActivity.class).setup().get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started());
    }

    /** The user refuses what the splash asks for. */
    private static void deny(Activity activity) {
        // The request also shows up as a started intent with the permissions action; started()
        // consumes it here so the next call sees the screen opened after the refusal.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started());
        // One PERMISSION_DENIED per requested permission, passed back with the request's own code
        // and permission list.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
    }

    @Test
    public void loginScreenChecksInputAndLogsIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.login_username_edit);
        EditText password = activity.findViewById(R.id.login_password_edit);
        View button = activity.findViewById(R.id.login_login);
        // An empty user name is checked first, then an empty password; neither shows a dialog, so
        // the loading dialog only appears once both fields are filled.
        button.performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        user.setText("teacher");
        button.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        password.setText("654321");
        button.performClick();
        // The loading dialog shows while the wrong-password login is in flight and is gone by the
        // time the server's refusal is toasted.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        password.setText("123456");
        button.performClick();
        // A correct login goes to the advert screen and finishes the login activity.
        assertEquals(K12AdvertActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginScreenOpensPagesAndActivationSheet() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_policy).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AppConfig.baseUrl + "home/policy", page.getStringExtra("url"));
        assertEquals("使用条款和隐私政策", page.getStringExtra("title"));
        activity.findViewById(R.id.login_reset_account).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's second item opens the invite page built on AppConfig.baseUrl and dismisses
        // the sheet.
        sheet.findViewById(R.id.bottom_2).performClick();
        assertEquals(AppConfig.baseUrl + "mobile/mb_active/invite", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertFalse(sheet.isShowing());
    }
}
