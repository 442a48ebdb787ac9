/*
 * Event carrying one boolean status flag in a public field.
 */
package com.sellavan.place.eventbus;

/**
 * 刷新UserCenter的状态栏
 * */
public class EventUserCenterStatusBar {
    public boolean status;

    public EventUserCenterStatusBar(boolean status) {
        this.status = status;
    }
}
