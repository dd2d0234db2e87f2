/*
 * Holds a list of invites, each with an id, a mobile number, the child's name and avatar, and the
 * school name. The list is typed as ArrayList, which is Serializable, so the whole model can
 * travel as one Serializable extra in an Intent or Bundle.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invites to manage a child together with its other guardians (cloud/invite_notice).
 */
public class InviteNoticeListModel implements Serializable {
    private ArrayList<ListBean> list;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private int id;
        private String mobile;
        private String child_name;
        private String school_name;
        private String child_avatar;

        public int getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getChild_name() {
            return child_name;
        }

        public String getSchool_name() {
            return school_name;
        }

        public String getChild_avatar() {
            return child_avatar;
        }
    }
}
