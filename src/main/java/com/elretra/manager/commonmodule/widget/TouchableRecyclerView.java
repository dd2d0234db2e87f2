package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The recent conversations' list; a long press on a row shows its delete button.
 */
public class TouchableRecyclerView extends RecyclerView {
    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
