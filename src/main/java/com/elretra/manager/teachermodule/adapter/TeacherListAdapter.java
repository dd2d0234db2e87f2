/*
 * ListView adapter for the teacher contacts. A row shows its letter header only when it is the
 * first row with that first letter, found by a scan in getPositionForSection. Sections are the
 * character codes of the first letters. Headers come out right only when the list is grouped by
 * letter and every first_letter is non-empty.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Teachers sorted by first letter; the first row of each letter shows the letter above it. A
 * section is the character code of a first letter.
 */
public class TeacherListAdapter extends BaseAdapter {
    private Context context;
    private List<TeacherModel.TeacherEntity> list;

    public TeacherListAdapter(Context context, List<TeacherModel.TeacherEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_list, parent, false);
        }
        TeacherModel.TeacherEntity teacher = list.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.item_teacher_letter);
        // For letters A, A, B: row 1's section is 'A' (65), and the first row with it is 0, so no
        // header; row 2 is the first 'B', so it gets one.
        letter.setVisibility(position == getPositionForSection(getSectionForPosition(position)) ? View.VISIBLE : View.GONE);
        letter.setText(teacher.getFirst_letter());
        ((TextView) convertView.findViewById(R.id.item_teacher_name)).setText(teacher.getName());
        TeacherUtils.showAvatar(context, teacher.getName(), teacher.getSex() + "",
                (SimpleDraweeView) convertView.findViewById(R.id.item_teacher_avatar), teacher.getAvatar());
        return convertView;
    }

    /**
     * The first letter of the row's teacher, -1 past the end.
     */
    public int getSectionForPosition(int position) {
        // The section is a char code; for example "B" gives 66. Any row at or past the end gives
        // -1.
        return position < list.size() ? list.get(position).getFirst_letter().charAt(0) : -1;
    }

    /**
     * The first row with this first letter, -1 when there is none.
     */
    public int getPositionForSection(int section) {
        // Scans from the top, so a letter that appears in two separate runs maps to the first run
        // only.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFirst_letter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
