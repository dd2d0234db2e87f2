/*
 * Holds one page of exercise rows plus a page and total pair for paging, unlike the last_id cursor
 * of the exam and lesson models. Each row describes one exercise: who set it, when it was created,
 * its start and end times, and the numbers of the questions answered wrong, each with a color
 * mark.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/**
 * One page of a course's exercises with wrong answers (exercise/errorbook_list).
 */
public class WrongLianXiModel {
    private List<ListEntity> list;
    private PagenationEntity pagenation;

    public List<ListEntity> getList() {
        return list;
    }

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    /**
     * Paging here is by page number and total, not by a last_id cursor.
     */
    public static class PagenationEntity {
        private int page;
        private int total;

        public int getPage() {
            return page;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * One exercise; the teacher fields and the avatar describe who set it.
     */
    public static class ListEntity {
        private int exercise_id;
        private String content;
        private String teacher_name;
        /**
         * sex is kept as a raw int code; nothing here interprets its values.
         */
        private int sex;
        private String avatar;
        /**
         * created, start_time and end_time are all longs.
         */
        private long created;
        private long start_time;
        private long end_time;
        /**
         * is_errbook is kept as a raw int, returned by its getter unchanged.
         */
        private int is_errbook;
        /**
         * One exercise may list several wrong questions, each with its own number and color.
         */
        private List<ErrNumbersEntity> err_numbers;

        public int getExercise_id() {
            return exercise_id;
        }

        public String getContent() {
            return content;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getCreated() {
            return created;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getIs_errbook() {
            return is_errbook;
        }

        public List<ErrNumbersEntity> getErr_numbers() {
            return err_numbers;
        }

        /**
         * A wrong question's number; color 1 marks it red, any other yellow.
         */
        public static class ErrNumbersEntity {
            /**
             * number is kept as text, so question labels need not be numeric.
             */
            private String number;
            private int color;

            public String getNumber() {
                return number;
            }

            public int getColor() {
                return color;
            }
        }
    }
}
