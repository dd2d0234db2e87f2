/*
 * One group of the parents tab: a class's id, name and type, its students, the group's checked and
 * expanded flags and a jihuoCount. ParentModel serves two roles. As a student, class_id and
 * class_type tie it to a class and parents lists its bound parents. As one of those parents,
 * parent_type is the field that is read.
 */
package com.elretra.manager.teachermodule.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the parent contacts: a class (or a section header) and its students.
 */
public class ImParentModel {
    private boolean isChecked;
    private boolean isExpand;
    private String classId;
    private String className;
    private String classType;
    /**
     * The students of this class group.
     */
    private ArrayList<ParentModel> parentModels;
    private int jihuoCount;

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public ArrayList<ParentModel> getParentModels() {
        return parentModels;
    }

    public void setParentModels(ArrayList<ParentModel> parentModels) {
        this.parentModels = parentModels;
    }

    public int getJihuoCount() {
        return jihuoCount;
    }

    public void setJihuoCount(int jihuoCount) {
        this.jihuoCount = jihuoCount;
    }

    /**
     * A student of a class (class_id, class_type) with the parents bound to it; a bound parent is a
     * ParentModel too (id, name, parent_type: 1 father, 2 mother, 3 relative).
     */
    public static class ParentModel {
        private String id;
        private String name;
        private String sex;
        private String avatar;
        /**
         * ImChatUtils.getParentList matches class_id and class_type against the class being shown.
         * isContactOfRole reads a class_type of "2" as a layered class.
         */
        private String class_id;
        private String class_type;
        private int parent_type;
        /**
         * Starts as an empty list, so a student object whose parents are never set has none, and
         * getBoundParents can iterate them safely.
         */
        private List<ParentModel> parents = new ArrayList<>();
        private boolean jihuo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getAvartar() {
            return avatar;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getClass_type() {
            return class_type;
        }

        /**
         * Matched by getBoundParents, where a parent type of 0 keeps every parent.
         */
        public int getParent_type() {
            return parent_type;
        }

        public List<ParentModel> getParents() {
            return parents;
        }

        public boolean isJihuo() {
            return jihuo;
        }

        public void setJihuo(boolean jihuo) {
            this.jihuo = jihuo;
        }
    }
}
