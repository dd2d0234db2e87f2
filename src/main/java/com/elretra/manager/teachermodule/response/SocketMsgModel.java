package com.elretra.manager.teachermodule.response;

import java.util.UUID;

/**
 * A chat message as the IM socket carries it (cmd "toMsg" out, "fromMsg" in) and the store keeps
 * it. type is the chat type (1 teacher, 2 or 3 a student's parents); msg_type 1 text, 2 image,
 * 3 voice; msg_created in ms. msg_send_success: 0 sending, 1 sent, 2 failed (is_resend 1).
 */
public class SocketMsgModel {
    private String cmd;
    private String msg_id;
    private String to_id;
    private String from_id;
    private int type;
    private int msg_type;
    private String content;
    private int voice_length;
    private String msg_created;
    private String name;
    private String sex;
    private String avatar;
    private int parent_type;
    private boolean is_frome_me;
    private boolean is_read;
    private int msg_send_success;
    private int is_resend;
    private transient int unreadCount;
    private transient boolean isPlay;

    public SocketMsgModel() {
    }

    /**
     * A message of this user to toId, not sent yet.
     */
    public SocketMsgModel(String toId, int type, int msgType, String content) {
        cmd = "toMsg";
        msg_id = UUID.randomUUID().toString();
        to_id = toId;
        this.type = type;
        msg_type = msgType;
        this.content = content;
        msg_created = String.valueOf(System.currentTimeMillis());
        is_frome_me = true;
        is_read = true;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getFrom_id() {
        return from_id;
    }

    public int getType() {
        return type;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getContent() {
        return content;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public String getMsg_created() {
        return msg_created;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Shows the message under a contact's name, sex and avatar (the recent list).
     */
    public void setContact(String name, String sex, String avatar) {
        this.name = name;
        this.sex = sex;
        this.avatar = avatar;
    }

    public int getParent_type() {
        return parent_type;
    }

    public boolean is_frome_me() {
        return is_frome_me;
    }

    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public int getMsg_send_success() {
        return msg_send_success;
    }

    public int getIs_resend() {
        return is_resend;
    }

    public void setSent(boolean sent) {
        msg_send_success = sent ? 1 : 2;
        is_resend = sent ? 0 : 1;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }
}
