/*
 * Shows a voice clip's length as text, for example 12 seconds as 12", and while playing fades
 * between full and 0.3 alpha every half second until told to stop.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A voice message's bar: its length in seconds, blinking while it plays.
 */
public class AudioProgressView extends AppCompatTextView {
    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioLength(int seconds) {
        setText(seconds + "\"");
    }

    public void setStartAnim(boolean start) {
        if (!start) {
            clearAnimation();
        } else if (getAnimation() == null) {
            Animation blink = new AlphaAnimation(1f, 0.3f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            startAnimation(blink);
        }
    }
}
