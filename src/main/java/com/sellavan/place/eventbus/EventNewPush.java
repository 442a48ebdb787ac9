/*
 * Event carrying one int notice type, fixed at construction and only read afterwards.
 */
package com.sellavan.place.eventbus;

public class EventNewPush {

    private int noticeType;


    public EventNewPush(int noticeType) {
        this.noticeType = noticeType;
    }

    public int getNoticeType() {
        return noticeType;
    }
}
