/*
 * A text view that setData restyles in one step: it builds a fresh rounded GradientDrawable filled
 * with the given colour resource, sets it as the background and turns the text white. Until
 * setData is called, the view keeps the look given by its layout.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elretra.manager.commonmodule.utils.Utils;

/**
 * A small white label on a rounded background filled with a colour.
 */
public class RoundFillTextView extends AppCompatTextView {
    public RoundFillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * colorRes is a colour resource id, resolved through ContextCompat, not a packed colour value.
     */
    public void setData(String text, int colorRes) {
        GradientDrawable background = new GradientDrawable();
        // The corner radius is 8 dp converted to pixels for the screen's density.
        background.setCornerRadius(Utils.dip2px(getContext(), 8));
        background.setColor(ContextCompat.getColor(getContext(), colorRes));
        setBackground(background);
        setTextColor(Color.WHITE);
        setText(text);
    }
}
