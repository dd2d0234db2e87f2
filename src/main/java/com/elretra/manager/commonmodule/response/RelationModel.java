/*
 * Holds the account's identities as ListEntity items. Each carries a school code and name, a user
 * id and type, a display name and a child_list entity. school_token and studentToken are the only
 * fields with setters, so tokens can be stored on an entity after it has been parsed.
 * getChild_list never returns null.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The account's relations: one per school identity (student, teacher, or parent of a child).
 */
public class RelationModel implements Serializable {
    private ArrayList<ListEntity> list;

    public ArrayList<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        private String school_code;
        private String school_name;
        private int user_id;
        private int user_type;
        private String name;
        private String school_token;
        private String studentToken;
        private ChildListEntity child_list;

        public String getSchool_code() {
            return school_code;
        }

        public String getSchool_name() {
            return school_name;
        }

        public int getUser_id() {
            return user_id;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getName() {
            return name;
        }

        public String getSchool_token() {
            return school_token;
        }

        public void setSchool_token(String school_token) {
            this.school_token = school_token;
        }

        public String getStudentToken() {
            return studentToken;
        }

        public void setStudentToken(String studentToken) {
            this.studentToken = studentToken;
        }

        public ChildListEntity getChild_list() {
            // When there is no child, each call returns a new empty entity whose name is null and
            // whose numbers are 0, so getChild_list().getUser_id() gives 0 instead of throwing.
            return child_list == null ? new ChildListEntity() : child_list;
        }
    }

    /**
     * Holds one child's name, aliases and user id, with getters only.
     */
    public static class ChildListEntity implements Serializable {
        private String name;
        private int aliases;
        private int user_id;

        public String getName() {
            return name;
        }

        public int getAliases() {
            return aliases;
        }

        public int getUser_id() {
            return user_id;
        }
    }
}
