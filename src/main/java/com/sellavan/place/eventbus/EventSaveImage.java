/*
 * Event carrying an image url and a nick string in public, mutable fields.
 */
package com.sellavan.place.eventbus;

/**
 * 保存图片
 * */
public class EventSaveImage {

    public String url;

    public String nick;

    public EventSaveImage(String url, String nick) {
        this.url = url;
        this.nick = nick;
    }
}
