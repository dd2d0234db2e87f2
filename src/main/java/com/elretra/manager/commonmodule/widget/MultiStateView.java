/*
 * Holds one content child from XML and adds loading, empty and error views beside it, showing one
 * of the four and setting the others GONE. The state views are inflated in the constructor. The
 * content child is captured in onFinishInflate before they are added, and setViewState re-applies
 * visibility on each change.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.R;

/**
 * Shows one of its content child, a loading, an empty or an error view.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    private View contentView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so these views are added only in onFinishInflate, after the XML
        // child.
        loadingView = inflater.inflate(R.layout.view_state_loading, this, false);
        emptyView = inflater.inflate(R.layout.view_state_empty, this, false);
        errorView = inflater.inflate(R.layout.view_state_error, this, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the state views are added, so index 0 is the first XML child; with no child
        // it is null and show skips it.
        contentView = getChildAt(0);
        addView(loadingView);
        addView(emptyView);
        addView(errorView);
        // Shows the state set so far, CONTENT unless setViewState ran earlier.
        show();
    }

    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case EMPTY:
                return emptyView;
            case ERROR:
                return errorView;
            default:
                // CONTENT falls through to the default and returns the content child.
                return contentView;
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        show();
    }

    /**
     * Goes over all four states each time, so exactly the current view is VISIBLE among those that
     * exist.
     */
    private void show() {
        for (ViewState state : ViewState.values()) {
            View view = getView(state);
            if (view != null) {
                view.setVisibility(state == viewState ? VISIBLE : GONE);
            }
        }
    }

    public void setEmptyIcon(String icon) {
        ((TextView) emptyView.findViewById(R.id.empty_icon_text)).setText(icon);
    }

    public void setEmptyMsg(String msg) {
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(msg);
    }
}
