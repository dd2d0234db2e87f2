/*
 * Binds recent conversations to RecyclerView rows. It shares the caller's list and does not change
 * it. Row clicks and delete clicks are reported to the listeners by adapter position. openPosition
 * marks the single row whose delete button is open. A long press sets it and redraws every row.
 * reset clears it but does not redraw, so the caller refreshes the list afterwards.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.RoundFillTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Recent conversations: the contact, its last message, time and unread count. A long press on a
 * row shows its delete button until reset().
 */
public class ImRecentAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private ArrayList<SocketMsgModel> list;
    private OnRecentDeleteListener deleteListener;
    private OnRecentClickListener clickListener;
    /**
     * -1 means no row is open. Only one row can be open at a time.
     */
    private int openPosition = -1;

    public ImRecentAdapter(Context context, ArrayList<SocketMsgModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnDeleteListener(OnRecentDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnItemClickListener(OnRecentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void reset() {
        // Does not notify. The caller must refresh the list for the open button to hide.
        openPosition = -1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_im_recent, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        SocketMsgModel model = list.get(position);
        ((TextView) holder.getView(R.id.item_recent_name)).setText(model.getName());
        ((TextView) holder.getView(R.id.item_recent_content)).setText(model.getMsg_type() == 2 ? "[图片]"
                : model.getMsg_type() == 3 ? "[语音]" : model.getContent());
        ((TextView) holder.getView(R.id.item_recent_time)).setText(TextUtils.isEmpty(model.getMsg_created()) ? ""
                : TeacherUtils.formatChatTime(Long.parseLong(model.getMsg_created()) / 1000));
        TeacherUtils.showAvatar(context, model.getName(), model.getSex(), (SimpleDraweeView) holder.getView(R.id.item_recent_avatar), model.getAvatar());
        RoundFillTextView unread = (RoundFillTextView) holder.getView(R.id.item_recent_unread);
        unread.setVisibility(model.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        // The count is filled even while the badge is hidden, because rows are recycled.
        unread.setData(String.valueOf(model.getUnreadCount()), R.color._D63E3E);
        View delete = holder.getView(R.id.item_recent_delete);
        delete.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        // Uses getAdapterPosition instead of the bound position, so a click reports the row's
        // current index after the list has shifted. Both listeners must be set before a row is
        // clicked.
        delete.setOnClickListener(v -> deleteListener.onDelete(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            openPosition = holder.getAdapterPosition();
            // Redraws every row, so a row that was open before hides its delete button.
            notifyDataSetChanged();
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnRecentDeleteListener {
        void onDelete(int position);
    }

    public interface OnRecentClickListener {
        void onItemClick(int position);
    }
}
