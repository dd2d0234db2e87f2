/*
 * Gives a row two helpers on top of BaseViewHolder's getView lookup: setting a child's text and a
 * child's click listener, each by view id.
 */
package com.elretra.manager.commonmodule.widget;

import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;

/**
 * A CommonAdapter row.
 */
public class ViewHolder extends BaseViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view with this id must be a TextView, or the cast throws ClassCastException.
     */
    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
