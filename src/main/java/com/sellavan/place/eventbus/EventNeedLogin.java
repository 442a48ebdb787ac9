/*
 * Event with no data: its type alone is the signal, since it has no fields.
 */
package com.sellavan.place.eventbus;

/**
 * 需要登录后去做某事
 * */
public class EventNeedLogin {


    public EventNeedLogin() {
        super();

    }
}
