package com.elretra.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Starts a fresh server replacement on loopback, points the app at it, and waits for answers.
 */
public class TestServer {
    private static PlatformServer server;

    public static String start() {
        // Each test begins logged out, with the code's own hosts and no sticky events.
        UserManager.getInstance().clear(RuntimeEnvironment.getApplication());
        AppConfig.baseUrl = AppConfig.webViewHost = "http://s.edu-platform.example/";
        AppConfig.userHost = "http://www.edu-platform.example/";
        EventBus.getDefault().removeAllStickyEvents();
        if (server != null) {
            server.shutdown();
        }
        server = PlatformServer.start("stubs/data");
        System.setProperty("k12.server", server.url());
        return server.url();
    }

    public static PlatformServer get() {
        return server;
    }

    /** Runs action while path answers through handler, then gives the path its own answers back. */
    public static void whileRoute(String path, PlatformServer.Handler handler, Runnable action) {
        PlatformServer.Handler real = PlatformServer.ROUTES.get(path);
        PlatformServer.register(path, handler);
        try {
            action.run();
        } finally {
            PlatformServer.register(path, real);
        }
    }

    /**
     * Runs the main looper until the condition holds (answers are posted to it), for 10 s at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
