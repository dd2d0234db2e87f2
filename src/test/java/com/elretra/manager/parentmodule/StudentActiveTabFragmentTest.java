/*
 * Checks the activity web screen: ActiveListActivity, started with a type and a URL, must load
 * that URL into its ProgressWebView. A pull refresh and a posted BusEvent must each reload the
 * page, and back must step through web history before the activity finishes. A second test starts
 * StudentActiveMainActivity without extras and expects the address-error toast.
 */
package com.elretra.manager.parentmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cjj.MaterialRefreshLayout;
import com.elretra.manager.commonmodule.event.BusEvent;
import com.elretra.manager.parentmodule.activity.ActiveListActivity;
import com.elretra.manager.parentmodule.activity.StudentActiveMainActivity;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudentActiveTabFragmentTest {
    /**
     * Passed as the url extra and expected back as the WebView's last loaded URL.
     */
    private static final String URL = "http://s.edu-platform.example/app/active/index";

    @Test
    public void activeAppLoadsItsPageReloadsAndBackWalksHistoryBeforeClosing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveListActivity.class)
                .putExtra("Active_Type", 1).putExtra("url", URL);
        ActiveListActivity activity = Robolectric.buildActivity(ActiveListActivity.class, intent).setup().get();
        ProgressWebView web = activity.findViewById(AppResources.IdRes.mWebView);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        ((MaterialRefreshLayout) activity.findViewById(AppResources.IdRes.mRefresh)).autoRefresh();
        // The refresh and this event each cause one reload, so the count must be exactly two.
        EventBus.getDefault().post(new BusEvent(10006));
        assertEquals(2, shadowOf(web).getReloadInvocations());

        // With two history entries the WebView can go back once. The first back press therefore
        // navigates inside the page, and the second finishes the activity.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "/detail");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlShowsTheAddressError() {
        // Started with no Intent extras, so there is no URL to load.
        Robolectric.buildActivity(StudentActiveMainActivity.class).setup();
        assertEquals("地址出错！", ShadowToast.getTextOfLatestToast());
    }
}
