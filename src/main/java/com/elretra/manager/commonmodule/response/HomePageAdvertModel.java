/*
 * Holds a list of ListBeans, one per advert. Each carries an image URL, a name, an event number, a
 * web url, an Android package with its package parameter, and a separate parameter. The fields
 * have getters only, so they are filled by reflection from the parsed answer, and any of them may
 * be null.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * Adverts of the home page and the advert page (3in1/public/home_ad).
 */
public class HomePageAdvertModel implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String pic_url;
        private int event;
        private String android_package;
        private String package_parameter;
        private String name;
        private String parameter;
        private String url;

        public String getPic_url() {
            return pic_url;
        }

        public int getEvent() {
            return event;
        }

        public String getAndroid_package() {
            return android_package;
        }

        public String getPackage_parameter() {
            return package_parameter;
        }

        public String getName() {
            return name;
        }

        public String getParameter() {
            return parameter;
        }

        public String getUrl() {
            return url;
        }
    }
}
