/*
 * Static helpers for parent-side screens. They give a RecyclerView a vertical list or a grid, turn
 * an identity code into a label, and close an activity together with those below it in its task.
 */
package com.elretra.manager.parentmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ParentUtils {

    public static void setLinearLayout(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public static void setGridLayout(Context context, RecyclerView recyclerView, int spanCount) {
        // Math.max keeps the span count at least 1, so a count of 0 or less gives a one-column
        // grid instead of the exception GridLayoutManager throws for spans below 1.
        recyclerView.setLayoutManager(new GridLayoutManager(context, Math.max(1, spanCount)));
    }

    /**
     * 1 爸爸, 2 妈妈, else 亲属.
     */
    public static String getIdentityName(int identity) {
        return identity == 1 ? "爸爸" : identity == 2 ? "妈妈" : "亲属";
    }

    /**
     * Finishes this screen and those below it in its task.
     */
    public static void finishActivities(Activity activity) {
        activity.finishAffinity();
    }
}
