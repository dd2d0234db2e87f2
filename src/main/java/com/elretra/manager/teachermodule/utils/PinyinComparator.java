/*
 * Sorts teacher entries by their first-letter string in natural String order, except that "#" goes
 * after every other letter; equal letters compare as 0, so a stable sort keeps such entries in
 * their existing order.
 */
package com.elretra.manager.teachermodule.utils;

import com.elretra.manager.teachermodule.response.TeacherModel;

import java.util.Comparator;

/**
 * Orders teachers by first letter, "#" after the letters.
 */
public class PinyinComparator implements Comparator<TeacherModel.TeacherEntity> {
    @Override
    public int compare(TeacherModel.TeacherEntity a, TeacherModel.TeacherEntity b) {
        if (a.getFirst_letter().equals(b.getFirst_letter())) {
            return 0;
        } else if ("#".equals(a.getFirst_letter())) {
            return 1;
        } else if ("#".equals(b.getFirst_letter())) {
            return -1;
        }
        return a.getFirst_letter().compareTo(b.getFirst_letter());
    }
}
