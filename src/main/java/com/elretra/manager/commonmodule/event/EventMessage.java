/*
 * Pairs an int code with a Bundle of extras; both are set once at construction, and there are no
 * setters.
 */
package com.elretra.manager.commonmodule.event;

import android.os.Bundle;

public class EventMessage {
    private int code;
    private Bundle bundle;

    public EventMessage(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
