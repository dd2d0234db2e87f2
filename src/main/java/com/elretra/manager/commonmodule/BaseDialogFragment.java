/*
 * Sets up every dialog in one fixed order. onCreateView inflates getLayoutResId without attaching
 * it and hands the root to initViews. onViewCreated then calls initData, so initData always runs
 * after the views are bound.
 */
package com.elretra.manager.commonmodule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the dialogs: the layout of getLayoutResId, then initViews and initData.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutResId();

    public abstract void initViews(View view);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public View findView(View view, int id) {
        return view.findViewById(id);
    }
}
