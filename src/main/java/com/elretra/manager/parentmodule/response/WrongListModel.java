/*
 * Holds one page of lesson rows and, at the top level rather than in a nested pagination object,
 * the last_id cursor for the next page.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/**
 * One page of a course's lessons with wrong answers (lesson_new/error_book/list_app); last_id -1
 * ends the list.
 */
public class WrongListModel {
    private List<ListBean> list;
    private int last_id;

    public List<ListBean> getList() {
        return list;
    }

    public int getLast_id() {
        return last_id;
    }

    public static class ListBean {
        private int lesson_id;
        private String title;
        /**
         * create_time is a String, while the exam and exercise models keep their times as longs.
         */
        private String create_time;
        /**
         * Together these give a lesson's wrong share, for example error_count 2 of question_count
         * 10.
         */
        private int error_count;
        private int question_count;

        public int getLesson_id() {
            return lesson_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getError_count() {
            return error_count;
        }

        public int getQuestion_count() {
            return question_count;
        }
    }
}
