/*
 * Holds notice rows, each with a name, a function id and an unread count. setUnread lets a count
 * be changed in place, for example set to 0, without parsing the answer again.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * The home page's notice rows with their unread counts (3in1/public/home_notice).
 */
public class HomePageMesModel implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String name;
        private int unread;
        private int function_id;

        public String getName() {
            return name;
        }

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public int getFunction_id() {
            return function_id;
        }
    }
}
