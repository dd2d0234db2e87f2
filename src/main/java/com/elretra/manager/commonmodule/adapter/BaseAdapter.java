/*
 * Gives RecyclerView lists a view type that is the layout resource id itself. getItemViewType
 * returns getItemLayout, and onCreateViewHolder inflates that id directly. onBindViewHolder lets
 * the subclass fill the row through bindView and then installs a click handler that forwards the
 * holder's current position to the listener.
 */
package com.elretra.manager.commonmodule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A list whose rows are inflated from getItemLayout and filled by bindView; a row tap goes to
 * the OnItemClickListener.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private OnItemClickListener onItemClickListener;

    protected abstract void bindView(BaseViewHolder holder, int position);

    protected abstract int getItemLayout(int position);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the view type is the layout id, rows with the same layout share recycled
        // holders.
        return getItemLayout(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        bindView(holder, position);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so it stays right
            // after inserts or removals; NO_POSITION means the row is being removed, and the tap
            // is dropped.
            if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }
}
