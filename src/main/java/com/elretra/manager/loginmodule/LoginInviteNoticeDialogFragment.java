/*
 * Full-screen dialog that lists pending invitations to co-manage a child; each row has refuse and
 * accept buttons. newInstance stores the list as a Serializable argument, and initData reads it
 * back and binds it to a CommonAdapter. A tap asks for confirmation in a shared MessageDialog,
 * then handleInvite posts the choice to "cloud/handle_invite_notice". A successful reply removes
 * that row, and the dialog closes when no rows are left. The overridden dismiss calls the
 * DismissListener before closing, so the caller learns when the dialog goes away.
 */
package com.elretra.manager.loginmodule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseDialogFragment;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.HandleInviteNoticeModel;
import com.elretra.manager.commonmodule.response.InviteNoticeListModel;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MessageDialog;
import com.elretra.manager.commonmodule.widget.ViewHolder;

import java.io.Serializable;
import java.util.List;

public class LoginInviteNoticeDialogFragment extends BaseDialogFragment {
    /**
     * Filled from the fragment arguments in initData; after that, rows are removed through the
     * adapter.
     */
    private List<InviteNoticeListModel.ListBean> inviteList;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * May be null; set it with setDismissListener before showing the dialog so that the close is
     * reported.
     */
    public DismissListener dismissListener;
    private IconTextView closeButton;
    private RecyclerView recyclerView;
    private LinearLayout contentLayout;
    private CommonAdapter<InviteNoticeListModel.ListBean> adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragmet_login_invite_notice_fragment;
    }

    public static LoginInviteNoticeDialogFragment newInstance(List<InviteNoticeListModel.ListBean> invites) {
        LoginInviteNoticeDialogFragment fragment = new LoginInviteNoticeDialogFragment();
        Bundle bundle = new Bundle();
        // The list's implementation must be Serializable, such as ArrayList, or this cast throws.
        bundle.putSerializable("ListEntity", (Serializable) invites);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置对话框全屏
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    @Override
    public void initViews(View view) {
        closeButton = (IconTextView) findView(view, R.id.tvClose);
        recyclerView = (RecyclerView) findView(view, R.id.recyclerview);
        contentLayout = (LinearLayout) findView(view, R.id.lin);
    }

    @Override
    public void initData() {
        // Unchecked cast of the list stored under "ListEntity" by newInstance.
        inviteList = (List<InviteNoticeListModel.ListBean>) getArguments().getSerializable("ListEntity");
        // Closed only by tvClose or the last row: back would skip the listener and leave the login waiting.
        setCancelable(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new CommonAdapter<InviteNoticeListModel.ListBean>(getActivity(), R.layout.item_invite, inviteList) {
            @Override
            public void convert(ViewHolder holder, final InviteNoticeListModel.ListBean item) {
                holder.setText(R.id.tv_message, item.getMobile() + "邀请您共同管理Ta:");
                holder.setText(R.id.drawer_username, item.getChild_name());
                holder.setText(R.id.school_name, item.getSchool_name());
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.drawer_icon);
                Utils.loadAvatar(getActivity(), item.getChild_name(), String.valueOf(1), simpleDraweeView, item.getChild_avatar(), 35);
                /**
                 * 拒绝请求
                 */
                holder.setOnClickListener(R.id.tv_refuse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id becomes a string with + "" and the type is "0" for refuse, the
                        // same form handleInvite later matches rows against.
                        showConfirmDialog("确认拒绝请求？", item.getId() + "", "0");
                    }
                });

                /**
                 * 接受请求
                 */
                holder.setOnClickListener(R.id.tv_accept, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog("确认接受请求？", item.getId() + "", "1");
                    }
                });

            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Closing with tvClose and removing the last row both pass through here, so the listener is
     * told before the dialog goes away.
     */
    @Override
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    /**
     * 处理邀请信息
     *
     * @param invite_id 邀请id
     * @param type      处理方式，"1" 接受，"0" 拒绝
     */
    public void handleInvite(final String invite_id, final String type) {
        // Sends the current user's kid, the invite id and the handle type, with fixed k12code
        // "cloud" and k12av "1.1" headers.
        HttpRequestBuilder
                .request(getActivity(), "cloud/handle_invite_notice")
                .addParams("kid", String.valueOf(UserManager.getInstance().getUser(getActivity()).getKid()))
                .addParams("invite_id", invite_id)
                .addParams("handle_type", type)
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new HttpCallback<BaseModel<HandleInviteNoticeModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HandleInviteNoticeModel> response) {
                        // Only a successful request removes the row. On failure the row stays and
                        // the message is shown. The row is found by its invite where it stands now:
                        // an invite confirmed before may have been removed since the click.
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            // Matches on the same getId() + "" form that was used to build
                            // invite_id for the click.
                            if (invite_id.equals(adapter.getData().get(i).getId() + "")) {
                                removeItem(i);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        ToastUtils.show(contentLayout, error.getMsg());
                    }
                });
    }

    public interface DismissListener {
        void onDismiss();
    }

    MessageDialog messageDialog = null;

    /**
     * 弹出确认提示框
     *
     * @param msg 提示信息
     */
    public void showConfirmDialog(String msg, final String invite_id, final String type) {
        // One MessageDialog is reused. Each call sets a new confirm listener, so confirming acts
        // on the row tapped last.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(getActivity(), R.style.dialog);
        }
        messageDialog.show();
        messageDialog.setMessage(msg);
        messageDialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                handleInvite(invite_id, type);
            }
        });
    }

    private void removeItem(int position) {
        if (adapter != null) {
            // Removing the last row closes the dialog through dismiss, which also notifies the
            // listener.
            adapter.remove(position);
            if (adapter.getData().size() == 0) {
                dismiss();
            }
        }
    }
}
