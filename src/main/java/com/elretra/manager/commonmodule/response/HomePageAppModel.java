/*
 * Nests the home page apps in two levels: group holds named GroupBeans, and each GroupBean holds
 * the AppBeans that ExpandableAppAdapter draws as child rows. Each AppBean carries a function id,
 * a name, an event number, a url, an Android package with its parameter, and an unread count.
 * unread is the only field with a setter, so a badge can be changed in place and shows after the
 * adapter is notified.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * The home page's app groups (3in1/public/home_app_new).
 */
public class HomePageAppModel implements Serializable {
    private List<GroupBean> group;

    public List<GroupBean> getGroup() {
        return group;
    }

    public static class GroupBean implements Serializable {
        private String name;
        private List<AppBean> app;

        public String getName() {
            return name;
        }

        public List<AppBean> getApp() {
            return app;
        }

        public static class AppBean implements Serializable {
            private int function_id;
            private String name;
            private int event;
            private String url;
            private String android_package;
            private String package_parameter;
            /**
             * Sets the badge in ExpandableAppAdapter: 0 hides it, 1 to 99 show the number, and
             * larger values show 99+.
             */
            private int unread;

            public int getFunction_id() {
                return function_id;
            }

            public String getName() {
                return name;
            }

            public int getEvent() {
                return event;
            }

            public String getUrl() {
                return url;
            }

            public String getAndroid_package() {
                return android_package;
            }

            public String getPackage_parameter() {
                return package_parameter;
            }

            public int getUnread() {
                return unread;
            }

            public void setUnread(int unread) {
                this.unread = unread;
            }
        }
    }
}
