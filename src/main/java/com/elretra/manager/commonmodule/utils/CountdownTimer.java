package com.elretra.manager.commonmodule.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts whole seconds down on the main thread: onStart, then onTick(seconds left) once a second
 * from the given count down to 1, then onFinish. Starts at once when built with start true,
 * else on start(); a count below 1 ends in onError.
 */
public class CountdownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int seconds;
    private long left;
    private CountdownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                listener.onFinish();
                return;
            }
            listener.onTick(left--);
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownTimer(int seconds, boolean start) {
        this.seconds = seconds;
        if (start) {
            start();
        }
    }

    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Posted, so a listener set right after the constructor hears the start.
     */
    public void start() {
        cancel();
        handler.post(() -> {
            if (seconds < 1) {
                listener.onError("倒计时时长无效:" + seconds);
                return;
            }
            left = seconds;
            listener.onStart("开始倒计时");
            tick.run();
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface CountdownListener {
        void onTick(long leftTimeInSeconds);

        void onFinish();

        void onError(String message);

        void onStart(String message);
    }
}
