/*
 * Carries only an int type, which the sender chooses.
 */
package com.elretra.manager.commonmodule.event;

public class BusEvent {
    private int type;

    public BusEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
