/*
 * Response holder for unread counts: three separate counters in the nested payload plus a
 * standalone unreadNum, all with setters and getters.
 */
package com.sellavan.place.param;

public class UnreadNoticeResult extends SimpleResult{

    private UnreadNotice data;

    /**
     * Held apart from the payload counters; nothing here derives it from them or adds them up.
     */
    private int unreadNum;

    public void setData(UnreadNotice data) {
        this.data = data;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public UnreadNotice getData() {

        return data;
    }

    public int getUnreadNum() {

        return unreadNum;
    }

    /**
     * Static nested class, so it can be built on its own and attached with setData.
     */
    public static class UnreadNotice{
        private int unReadNoticeNum;
        private int unReadSysNoticeNum;
        private int unReadMsgNum;

        public void setUnReadNoticeNum(int unReadNoticeNum) {
            this.unReadNoticeNum = unReadNoticeNum;
        }

        public void setUnReadSysNoticeNum(int unReadSysNoticeNum) {
            this.unReadSysNoticeNum = unReadSysNoticeNum;
        }

        public void setUnReadMsgNum(int unReadMsgNum) {
            this.unReadMsgNum = unReadMsgNum;
        }

        public int getUnReadNoticeNum() {
            return unReadNoticeNum;
        }

        public int getUnReadSysNoticeNum() {
            return unReadSysNoticeNum;
        }

        public int getUnReadMsgNum() {
            return unReadMsgNum;
        }
    }
}
