/*
 * Holds the parsed course list from the response data; each entry pairs a course id with the name
 * shown on its tab and passed on to the error book pages.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/**
 * The student's courses that have an error book (exercise/course_list).
 */
public class WrongCourseModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String course_id;
        private String course_name;

        public String getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }
    }
}
