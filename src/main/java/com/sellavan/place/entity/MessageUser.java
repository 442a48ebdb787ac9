/*
 * User extended with a conversation summary: its message list, an unread count and a last-message
 * time string for display. Both constructors delegate to User, and these three fields stay null or
 * 0 until set.
 */
package com.sellavan.place.entity;

import java.util.List;

public class MessageUser extends User {
    private List<Message> msgList;
    private int unReadNum;
    private String lastMsgTimeForShow;

    public MessageUser(long user_id, String nick, String avatar) {
        super(user_id, nick, avatar);
    }

    public MessageUser(long user_id, String nick, String avatar, String description) {
        super(user_id, nick, avatar, description);
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }


    public void setMsgList(List<Message> msgList) {
        this.msgList = msgList;
    }

    public int getUnReadNum() {
        return unReadNum;
    }


    public List<Message> getMsgList() {
        return msgList;
    }

    public String getLastMsgTimeForShow() {
        return lastMsgTimeForShow;
    }

    public void setLastMsgTimeForShow(String lastMsgTimeForShow) {
        this.lastMsgTimeForShow = lastMsgTimeForShow;
    }

}
