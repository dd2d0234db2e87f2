/*
 * Shows groups and their child entries in an expandable list, reading both levels from the groups
 * list held by reference. A group row shows the class name, an arrow for the expanded state, and
 * an active-of-total count with the active number in green. Groups whose class type is 3 instead
 * get a grey row without the arrow or the count. A child row shows a circular avatar, taken from
 * the avatar path or drawn from the name and sex, along with the name and a red badge for entries
 * that are not active.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.LogUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.ImParentModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.RoundFillTextView;

import java.util.ArrayList;

public class ImParentExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<ImParentModel> groups;
    /**
     * Two positional arguments, the active count and then the total; the first argument starts at
     * character index 2, which the colour span in getGroupView relies on.
     */
    private String activeCountFormat = "激活%1$s人/共%2$s人";

    public ImParentExpandableAdapter(Context context, ArrayList<ImParentModel> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's parent list, which must not be null.
        return groups.get(groupPosition).getParentModels().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getParentModels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not survive changes to the data.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_group_im_parent, viewGroup, false);
            holder = new GroupViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.item_class_name);
            holder.iconView = (IconTextView) view.findViewById(R.id.item_icon_img);
            holder.countView = (TextView) view.findViewById(R.id.jihuo_count_tv);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        holder.nameView.setText(groups.get(groupPosition).getClassName());

        if (isExpanded) {
            holder.iconView.setText(R.string.icon_indicator_down);
        } else {
            holder.iconView.setText(R.string.icon_indicator_right);
        }

        // getClassType() is a String parsed as an int. Type 3 rows are greyed out and hide the
        // indicator and the count.
        if (Integer.parseInt(groups.get(groupPosition).getClassType()) == 3) {
            holder.iconView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color._f1f1f1));
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color._757575));
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color._4a4a4a));

            // The active count comes from the model, while the total is the size of the child
            // list.
            int jihuoCount = groups.get(groupPosition).getJihuoCount();
            int allCount = groups.get(groupPosition).getParentModels().size();

            // Made visible again here because a recycled row may have been hidden for a type 3
            // group.
            holder.countView.setVisibility(View.VISIBLE);
            // With 5 active of 12 the span covers characters 2 to 3, so only "5" is coloured; with
            // 12 active it covers 2 to 4.
            String jihuoString = String.format(activeCountFormat, String.valueOf(jihuoCount), String.valueOf(allCount));
            LogUtils.log("jihuoString = " + jihuoString);
            SpannableString spannableString = new SpannableString(jihuoString);
            //设置指定位置特定的字体样式
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color._74D673)), 2, 2 + String.valueOf(jihuoCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.countView.setText(spannableString);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_im_parent, viewGroup, false);
            holder = new ChildViewHolder();
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_parent_avartar);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.jihuoView = (RoundFillTextView) convertView.findViewById(R.id.item_is_jihuo);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Circle rounding is applied again on every bind, to recycled rows as well.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        holder.avatarView.getHierarchy().setRoundingParams(roundingParams);

        // An empty avatar path falls back to a drawable built from the parent's name and sex;
        // otherwise the image URL is built for the view's current width and height.
        if (TextUtils.isEmpty(groups.get(groupPosition).getParentModels().get(childPosition).getAvartar())) {
            String parentName = groups.get(groupPosition).getParentModels().get(childPosition).getName();
            String parentSex = groups.get(groupPosition).getParentModels().get(childPosition).getSex();
            holder.avatarView.setImageDrawable(TeacherUtils.createTextAvatar(context, parentName, parentSex));
        } else {
            holder.avatarView.setImageURI(Uri.parse(Utils.getImageUrl(
                    context,
                    groups.get(groupPosition).getParentModels().get(childPosition).getAvartar(),
                    holder.avatarView.getWidth(),
                    holder.avatarView.getHeight(),
                    Utils.IMGTYPE.WH)));
        }
        holder.nameView.setText(groups.get(groupPosition).getParentModels().get(childPosition).getName());

        // Active entries hide the badge, and inactive ones show it with a red colour through
        // setData.
        if (groups.get(groupPosition).getParentModels().get(childPosition).isJihuo()) {
            holder.jihuoView.setVisibility(View.GONE);
        } else {
            holder.jihuoView.setVisibility(View.VISIBLE);
            holder.jihuoView.setData("未激活", R.color._D63E3E);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so the list's child click listener receives taps on them.
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    class GroupViewHolder {
        TextView nameView;
        IconTextView iconView;
        TextView countView;
    }

    class ChildViewHolder {
        SimpleDraweeView avatarView;
        TextView nameView;
        RoundFillTextView jihuoView;

    }
}
