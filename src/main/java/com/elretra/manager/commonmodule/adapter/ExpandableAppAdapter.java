/*
 * Feeds an ExpandableListView from the home page's app groups. Group rows show the GroupBean name,
 * and child rows show an AppBean's name and unread badge. A tap on a child row passes that AppBean
 * to the OnAppClickListener. Counts and items are read straight from the list passed in, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.elretra.manager.commonmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elretra.manager.commonmodule.R;
import com.elretra.manager.commonmodule.response.HomePageAppModel;

import java.util.List;

/**
 * The home page's app groups: a header per group, a row per app with its unread badge (hidden at
 * 0, the count up to 99, else 99+). A tap on an app goes to the OnAppClickListener.
 */
public class ExpandableAppAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Held by reference, not copied; every GroupBean needs a non-null app list, because
     * getChildrenCount calls size on it.
     */
    private final List<HomePageAppModel.GroupBean> groups;
    private OnAppClickListener onAppClickListener;

    public ExpandableAppAdapter(Context context, List<HomePageAppModel.GroupBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getApp().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getApp().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Reuses the recycled view when one is passed; the group layout's root must be a TextView
        // for the cast below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_app_group, parent, false);
        }
        ((TextView) view).setText(groups.get(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_notice, parent, false);
        }
        // final so the click lambda captures the app bound to this row.
        final HomePageAppModel.GroupBean.AppBean app = groups.get(groupPosition).getApp().get(childPosition);
        ((TextView) view.findViewById(R.id.tv_name)).setText(app.getName());
        TextView countView = (TextView) view.findViewById(R.id.message_count_tv);
        // For example, an unread count of 0 hides the badge, 5 shows "5", 99 shows "99" and 150
        // shows "99+".
        countView.setVisibility(app.getUnread() == 0 ? View.GONE : View.VISIBLE);
        countView.setText(app.getUnread() > 0 && app.getUnread() <= 99 ? String.valueOf(app.getUnread()) : "99+");
        // The listener is replaced on every bind, so a recycled row never reports the app it
        // showed before.
        view.setOnClickListener(v -> onAppClickListener.onAppClick(app));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnAppClickListener {
        void onAppClick(HomePageAppModel.GroupBean.AppBean data);
    }
}
