/*
 * Shows every row of a list with the same layout on top of BaseAdapter. Each position reports the
 * same layoutId, and bindView simply delegates to bindItem. The item count follows the backing
 * list, which is held by reference, so callers change it through getData and then notify the
 * adapter.
 */
package com.elretra.manager.commonmodule.adapter;

import java.util.List;

/**
 * Rows of one layout over a list; bindItem fills a row.
 */
public abstract class NormalAdapter<T> extends BaseAdapter {
    private final List<T> data;
    private final int layoutId;

    public NormalAdapter(List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    protected abstract void bindItem(BaseViewHolder holder, int position);

    @Override
    protected void bindView(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    protected int getItemLayout(int position) {
        return layoutId;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of an exception.
        return data == null ? 0 : data.size();
    }

    public List<T> getData() {
        return data;
    }
}
