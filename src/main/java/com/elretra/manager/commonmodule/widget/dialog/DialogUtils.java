/*
 * Builds and at once shows a two-button AlertDialog in a single call.
 */
package com.elretra.manager.commonmodule.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtils {
    /**
     * Shows a dialog with a title, a message and two buttons.
     */
    public static AlertDialog showDialog(Context context, String title, String msg, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
        // show() both creates and displays the dialog and returns it, so the caller can dismiss it
        // later; either button runs its listener and then closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }
}
