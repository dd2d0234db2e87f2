/*
 * Writes a debug log line under the tag K12.
 */
package com.elretra.manager.commonmodule.utils;

import android.util.Log;

public class LogUtils {
    public static void log(String msg) {
        Log.d("K12", msg);
    }
}
