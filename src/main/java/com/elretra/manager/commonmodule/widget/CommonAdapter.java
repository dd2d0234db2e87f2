/*
 * Rows are built by inflating the layout and filling each one from its list item through the
 * subclass's convert; NormalAdapter holds the list.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;

import java.util.List;

/**
 * Rows of one layout over a list; convert fills a row from its item.
 */
public abstract class CommonAdapter<T> extends NormalAdapter<T> {

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        super(data, layoutId);
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    protected void bindItem(BaseViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a ViewHolder.
        convert((ViewHolder) holder, getData().get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is used as the layout resource to inflate.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    public void remove(int position) {
        getData().remove(position);
        // Only this position is reported, so later rows shift up by one; an index out of range
        // throws from the list.
        notifyItemRemoved(position);
    }
}
