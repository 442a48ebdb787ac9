/*
 * Event carrying a first-tab position and a second-tab position. Both default to -1 and are then
 * set by the constructor.
 */
package com.sellavan.place.eventbus;

/**
 * 刷新版块内
 * */
public class EventRefreshSecordPage {

    private int firstTabPosition = -1;

    private int secondTabPosition = -1;

    public EventRefreshSecordPage(int firstTabPosition, int secondTabPosition) {
        this.firstTabPosition = firstTabPosition;
        this.secondTabPosition = secondTabPosition;
    }

    public int getFirstTabPosition() {
        return firstTabPosition;
    }


    public int getSecondTabPosition() {
        return secondTabPosition;
    }

    /**
     * Because of these setters, either position can be changed in place after the event is built,
     * unlike the single-position refresh event, whose value is fixed.
     */
    public void setFirstTabPosition(int firstTabPosition) {
        this.firstTabPosition = firstTabPosition;
    }

    public void setSecondTabPosition(int secondTabPosition) {
        this.secondTabPosition = secondTabPosition;
    }
}
