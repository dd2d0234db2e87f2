/*
 * Puts a full-size horizontal RecyclerView in the frame and snaps it so each swipe settles on one
 * item; subclasses set its adapter through the protected field.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner: a horizontal list turned one whole page at a time. Subclasses give its pages.
 */
public abstract class RecyclerViewBannerBase extends FrameLayout {
    protected final RecyclerView recyclerView;

    public RecyclerViewBannerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper settles on the nearest item, moving at most one item per fling.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface BannerClickListener {
        /**
         * position is the adapter position of the tapped page.
         */
        void onBannerClick(int position);
    }
}
