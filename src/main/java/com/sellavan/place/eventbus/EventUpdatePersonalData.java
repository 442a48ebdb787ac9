/*
 * Event carrying a changed nick and desc, or a new avatar Uri. Each constructor fills only its own
 * fields and leaves the rest null.
 */
package com.sellavan.place.eventbus;

import android.net.Uri;

/**
 * 更新个人信息
 * */
public class EventUpdatePersonalData {
    public String nick;

    public String desc;

    public Uri avatar;

    public EventUpdatePersonalData() {
        super();
    }

    public EventUpdatePersonalData(String nick, String desc) {
        this.nick = nick;
        this.desc = desc;
    }

    public EventUpdatePersonalData(Uri avatar) {
        this.avatar = avatar;
    }
}
