/*
 * Event carrying an UnreadNoticeResult in a public field. The no-argument constructor leaves that
 * field null, so handlers can receive null.
 */
package com.sellavan.place.eventbus;

import com.sellavan.place.param.UnreadNoticeResult;

/**
 * 刷新右上角显示用户头像部分
 * */
public class EventRefreshNotice {
    public UnreadNoticeResult unreadNoticeResult;

    public EventRefreshNotice(UnreadNoticeResult unreadNoticeResult) {
        this.unreadNoticeResult = unreadNoticeResult;
    }

    public EventRefreshNotice() {
        super();

    }
}
