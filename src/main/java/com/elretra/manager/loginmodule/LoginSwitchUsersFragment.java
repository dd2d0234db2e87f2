/*
 * Builds a dialog list of relations from its fragment arguments. newInstance stores a copied list
 * and the mode in a Bundle. initData reads them back, hands the list to RelationNameAdapter
 * through a LoginFlow, and sends a row tap to the listener that matches the mode. The host sets
 * the listeners after creating the fragment; any listener still null is skipped on both tap and
 * cancel.
 */
package com.elretra.manager.loginmodule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elretra.manager.commonmodule.BaseDialogFragment;
import com.elretra.manager.commonmodule.response.RelationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the account's relations to pick one: at login (mode 0, OnUserSelectListener) or on the
 * home page (mode 1, OnUserSwitchListener). Cancelling closes it and tells the listener.
 */
public class LoginSwitchUsersFragment extends BaseDialogFragment {
    private OnUserSelectListener onUserSelectListener;
    private OnUserSwitchListener onUserSwitchListener;
    private RecyclerView recyclerView;
    private View cancelView;

    public interface OnUserSelectListener {
        void onUserSelected(int position);

        void onCancel();
    }

    public interface OnUserSwitchListener {
        void onSwitch(int index);

        void onCancel();
    }

    public static LoginSwitchUsersFragment newInstance(List<RelationModel.ListEntity> list, int mode) {
        LoginSwitchUsersFragment fragment = new LoginSwitchUsersFragment();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList so the Bundle gets a Serializable value; a null list throws
        // NullPointerException here.
        bundle.putSerializable("list", new ArrayList<>(list));
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnUserSelectListener(OnUserSelectListener onUserSelectListener) {
        this.onUserSelectListener = onUserSelectListener;
    }

    public void setOnUserSwitchListener(OnUserSwitchListener onUserSwitchListener) {
        this.onUserSwitchListener = onUserSwitchListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login_switch_users;
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) findView(view, R.id.recyclerview);
        cancelView = findView(view, R.id.tvCancel);
    }

    @Override
    public void initData() {
        // Only mode 1 means switching; any other value, including a missing one (getInt then
        // returns 0), is handled as the login pick.
        final boolean switching = getArguments().getInt("mode") == 1;
        // Here the LoginFlow is built only to carry the relations list that the adapter reads.
        LoginFlow flow = new LoginFlow(null, null, null, false);
        flow.relations.addAll((List<RelationModel.ListEntity>) getArguments().getSerializable("list"));
        RelationNameAdapter adapter = new RelationNameAdapter(flow);
        adapter.setOnItemClickListener(position -> {
            // dismiss() does not call onCancel, so a pick is never also reported as a cancel; with
            // no listener for the current mode the tap just closes the list.
            dismiss();
            if (switching && onUserSwitchListener != null) {
                onUserSwitchListener.onSwitch(position);
            } else if (!switching && onUserSelectListener != null) {
                onUserSelectListener.onUserSelected(position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // cancel() rather than dismiss(), so onCancel below runs and the listeners hear of it.
        cancelView.setOnClickListener(v -> getDialog().cancel());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both listeners are told whatever the mode, each only when it is set.
        super.onCancel(dialog);
        if (onUserSwitchListener != null) {
            onUserSwitchListener.onCancel();
        }
        if (onUserSelectListener != null) {
            onUserSelectListener.onCancel();
        }
    }
}
