/*
 * Gson target for the contacts response. ImChatUtils.saveContacts stores it whole and ImChatUtils
 * reads it back from JSON. Each list starts empty, so a response that lacks a key gives an empty
 * list. ImChatUtils copies the lists before handing them out.
 */
package com.elretra.manager.teachermodule.response;

import java.util.ArrayList;

/**
 * The teacher's contacts (im/teacher_contacts): classes, layered classes, their students with the
 * bound parents, and the school's other teachers.
 */
public class TeacherModel {
    private ArrayList<ClassModel> classes = new ArrayList<>();
    private ArrayList<ClassModel> layered_classes = new ArrayList<>();
    private ArrayList<ImParentModel.ParentModel> students = new ArrayList<>();
    private ArrayList<TeacherEntity> teachers = new ArrayList<>();

    public ArrayList<ClassModel> getClasses() {
        return classes;
    }

    public ArrayList<ClassModel> getLayered_classes() {
        return layered_classes;
    }

    public ArrayList<ImParentModel.ParentModel> getStudents() {
        return students;
    }

    public ArrayList<TeacherEntity> getTeachers() {
        return teachers;
    }

    public static class TeacherEntity {
        /**
         * An int here. ImChatUtils.getTeacherMessage turns it into text to compare it with string
         * ids.
         */
        private int user_id;
        private String name;
        private int sex;
        private String avatar;
        /**
         * TeacherListAdapter reads its first character as the section, so the value must not be
         * empty.
         */
        private String first_letter;

        public int getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getFirst_letter() {
            return first_letter;
        }

        public void setFirst_letter(String first_letter) {
            this.first_letter = first_letter;
        }
    }
}
