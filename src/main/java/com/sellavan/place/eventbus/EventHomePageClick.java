/*
 * Event holding a clicked position and the previous position. Both default to -1, but the only
 * constructor always overwrites them.
 */
package com.sellavan.place.eventbus;

/**
 * 用于TabHOme页面是否能够执行刷新动作
 * 记录主页面刷新位置
 * */
public class EventHomePageClick {

    private int lastPosition=-1;

    private int position=-1;

    public EventHomePageClick(int position, int lastPosition) {
        this.lastPosition = lastPosition;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getLastPosition() {
        return lastPosition;
    }
}
