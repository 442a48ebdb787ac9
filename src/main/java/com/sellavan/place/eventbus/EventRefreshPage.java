/*
 * Event carrying one first-tab position. The -1 default is always replaced by the sole
 * constructor's argument.
 */
package com.sellavan.place.eventbus;

/**
 * 刷新首页面
 * */
public class EventRefreshPage {

    private int firstTabPosition = -1;


    public EventRefreshPage(int firstTabPosition) {
        this.firstTabPosition = firstTabPosition;
    }

    public int getFirstTabPosition() {
        return firstTabPosition;
    }

}
