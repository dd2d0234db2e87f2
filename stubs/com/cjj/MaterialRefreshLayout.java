package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-to-refresh library's layout (not served by a registry). Pulling down at
 * the top of its child refreshes, pulling up at the bottom loads more when enabled.
 */
public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Starts a refresh.
     */
    public void autoRefresh() {
        // Unlike the library, which shows a wave header with a spinning progress circle while it
        // refreshes, this stub draws nothing and only sets the flag and calls onRefresh.
        if (listener != null && !refreshing) {
            refreshing = true;
            listener.onRefresh(this);
        }
    }

    /**
     * Starts a load-more, when enabled.
     */
    public void autoRefreshLoadMore() {
        if (listener != null && loadMore && !loadingMore && !refreshing) {
            loadingMore = true;
            listener.onRefreshLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && child != null) {
            float dy = ev.getY() - downY;
            return dy > 50 && !child.canScrollVertically(-1) || dy < -50 && !child.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (ev.getY() > downY) {
                autoRefresh();
            } else {
                autoRefreshLoadMore();
            }
        }
        return true;
    }
}
