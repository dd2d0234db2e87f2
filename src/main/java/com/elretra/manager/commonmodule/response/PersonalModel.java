/*
 * Holds the profile of one school identity. The top level carries the school name, kid and user
 * id. details carries the person's name, the identity and sex codes, the avatar, student_id,
 * student_no and student_easemob_account. All fields have getters only, so they are filled by
 * reflection.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * The school identity's own information (school_public/my_info).
 */
public class PersonalModel implements Serializable {
    private String school_name;
    private String kid;
    private int user_id;
    /**
     * Unlike RelationModel.getChild_list, this getter has no null fallback, so callers must check
     * details themselves.
     */
    private DetailsEntity details;

    public String getSchool_name() {
        return school_name;
    }

    public String getKid() {
        return kid;
    }

    public int getUser_id() {
        return user_id;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    public static class DetailsEntity implements Serializable {
        private String name;
        private int identity;
        private int sex;
        private String avatar;
        private String student_id;
        private String student_no;
        private String student_easemob_account;

        public String getName() {
            return name;
        }

        public int getIdentity() {
            return identity;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getStudent_id() {
            return student_id;
        }

        public String getStudent_no() {
            return student_no;
        }

        public String getStudent_easemob_account() {
            return student_easemob_account;
        }
    }
}
