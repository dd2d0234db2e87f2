/*
 * Runs the app under Robolectric by following its chain of screens. It starts the test server,
 * optionally stores a user name and password through SpUtils, grants every permission the app
 * requests, then builds each activity the previous one started and prints its class. The walk ends
 * in one of two ways. If a started intent has no component, its action is printed. If a screen
 * starts nothing within ten seconds, the fragments of that screen are printed.
 */
package com.elretra.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elretra.manager.commonmodule.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the app at K12SplashActivity
 * against the server replacement, with the saved user -Dk12.user/-Dk12.password if given, and
 * prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server goes up first so the splash screen's requests have something to reach.
        System.out.println("server replacement: " + TestServer.start());
        if (System.getProperty("k12.user") != null) {
            SpUtils.put(app, "UserName", System.getProperty("k12.user"));
            SpUtils.put(app, "PassWord", System.getProperty("k12.password", ""));
        }
        // The user grants what the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Each step builds the activity named by the intent, passing the intent itself so its
        // extras reach the new screen.
        Intent next = new Intent(app, K12SplashActivity.class);
        Activity screen = null;
        while (next != null) {
            // An intent without a component, an implicit action, cannot be built as an activity
            // class, so the walk stops there.
            if (next.getComponent() == null) {
                System.out.println("reached: " + next.getAction());
                return;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
            long end = System.currentTimeMillis() + 10000;
            // Advances the main looper in 100 ms steps, with short real sleeps so that background
            // network threads can post their results, until a screen is started or ten seconds of
            // wall time have passed.
            while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            // Null when nothing was started, which ends the loop on the current screen.
            next = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("stays on this screen");
        // screen is set by then, because the first intent names K12SplashActivity; the cast
        // assumes the last screen is a FragmentActivity.
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            System.out.println("  showing: " + fragment.getClass().getName());
        }
    }
}
