package com.elretra.manager.commonmodule.push;

import android.content.Context;

import push.PushService;

/**
 * This device's push registration, which the platform keeps to reach it (school_public/reg_jpush).
 */
public class PushManager {
    /** The push channel the registration id belongs to. */
    public static final int TYPE_JPUSH = 1;

    private final Context context;

    private PushManager(Context context) {
        this.context = context;
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(context.getApplicationContext());
    }

    public String getRegistrationId() {
        return PushService.getRegistrationId(context);
    }

    public int getPushType() {
        return TYPE_JPUSH;
    }
}
