package com.elretra.manager.teachermodule.response;

/**
 * A recent conversation: the contact's id, its role (the chat type: 1 teacher, 2 or 3 a student's
 * parents) and its unread count.
 */
public class ImRecentModel {
    private String id;
    private int role;
    private int unReadCount;

    public ImRecentModel(String id, int role, int unReadCount) {
        this.id = id;
        this.role = role;
        this.unReadCount = unReadCount;
    }

    public String getId() {
        return id;
    }

    public int getRole() {
        return role;
    }

    public int getUnReadCount() {
        return unReadCount;
    }
}
