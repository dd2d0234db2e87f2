/*
 * Shows msg as a short toast; the view only supplies its context.
 */
package com.elretra.manager.commonmodule.utils;

import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    public static void show(View view, String msg) {
        Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
