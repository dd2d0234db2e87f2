/*
 * Holds one page of exam rows together with a cursor for fetching the next page. Fields are read
 * only through getters.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/**
 * One page of a course's exams with wrong answers (exam_new/toc/student_error_book_list); last_id -1
 * ends the list.
 */
public class WrongKaoshiModel {
    private List<ListBean> list;
    private PagenationBean pagenation;

    public List<ListBean> getList() {
        return list;
    }

    public PagenationBean getPagenation() {
        return pagenation;
    }

    /**
     * The cursor sits in a nested object here, unlike WrongListModel, which keeps last_id at the
     * top level.
     */
    public static class PagenationBean {
        private int last_id;

        public int getLast_id() {
            return last_id;
        }
    }

    /**
     * A row keeps both counts, for example err_num 3 with total_num 20, and its date as a long.
     */
    public static class ListBean {
        private int exam_paper_id;
        private String name;
        private long date;
        private int err_num;
        private int total_num;

        public int getExam_paper_id() {
            return exam_paper_id;
        }

        public String getName() {
            return name;
        }

        public long getDate() {
            return date;
        }

        public int getErr_num() {
            return err_num;
        }

        public int getTotal_num() {
            return total_num;
        }
    }
}
