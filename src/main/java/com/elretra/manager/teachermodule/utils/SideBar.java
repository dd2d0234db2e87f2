/*
 * Draws LETTERS as a vertical column of equal-height rows and maps touches onto those rows. As a
 * finger moves, each change of row highlights that letter in blue, reports it to the listener and
 * shows it in the attached text view. Lifting or cancelling the touch clears the highlight and
 * hides that view. setTextView has to be called before the first touch, because onTouchEvent uses
 * the text view without a null check.
 */
package com.elretra.manager.teachermodule.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside the teacher list: touching a letter reports it and shows it large in the
 * given text view until the touch ends.
 */
public class SideBar extends View {
    public static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".split("");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted row; -1 means no touch is active, so onDraw paints every letter
     * grey.
     */
    private int choose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = (float) getHeight() / LETTERS.length;
        // The text fills at most 80% of a row and 60% of the bar's width, so whichever limit is
        // tighter sets the size.
        paint.setTextSize(Math.min(height * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            // The baseline sits 20% of a row above that row's bottom edge; row i spans height*i to
            // height*(i+1).
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The row comes from the touch's share of the bar's height. With 27 entries on a 540-px
        // bar, y=100 gives (int)(100/540*27) = 5. Touches above or below the bar give indexes
        // outside the range, which the next branch ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            textView.setVisibility(View.INVISIBLE);
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            textView.setText(LETTERS[index]);
            textView.setVisibility(View.VISIBLE);
        }
        invalidate();
        // Consuming every event, including the down, keeps the rest of the gesture's move and up
        // events coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
