package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The voice bar of a sent message (on the right side of the chat).
 */
public class AudioProgressViewRight extends AudioProgressView {
    public AudioProgressViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
