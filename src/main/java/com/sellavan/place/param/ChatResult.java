/*
 * Response for a chat screen whose data payload groups the current user, the other user and their
 * message list, each set and read through plain accessors.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Message;
import com.sellavan.place.entity.User;

import java.util.List;

/**
 * 对话主页
 */
public class ChatResult extends SimpleResult {
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested, so it can be built without a ChatResult instance; all three fields stay null
     * until their setters run.
     */
    public static class DataEntity {
        private User me;
        private User other;
        private List<Message> msgList;

        public void setMe(User me) {
            this.me = me;
        }

        public void setOther(User other) {
            this.other = other;
        }

        public void setMsgList(List<Message> msgList) {
            this.msgList = msgList;
        }

        public User getMe() {
            return me;
        }

        public User getOther() {
            return other;
        }

        public List<Message> getMsgList() {
            return msgList;
        }
    }
}
