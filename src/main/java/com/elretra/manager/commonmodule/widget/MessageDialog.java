/*
 * Builds a confirm dialog from dialog_message: setMessage fills tvMessage, tvCancel only
 * dismisses, and tvConfirm dismisses and then calls the listener.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.widget.TextView;

import com.elretra.manager.commonmodule.R;

/**
 * Asks to confirm a message: confirm closes it and tells the OnConfirmListener, cancel only closes it.
 */
public class MessageDialog extends AppCompatDialog {
    private final TextView messageView;
    /**
     * When null, confirm just closes the dialog.
     */
    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_message);
        messageView = (TextView) findViewById(R.id.tvMessage);
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            // Dismissing first means the dialog is already closing when the listener runs.
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
