/*
 * Serializable event carrying begin and end values as doubles, plus the isOrinal flag, all set by
 * its one constructor.
 */
package com.sellavan.place.eventbus;

import java.io.Serializable;

/**
 * 通知播放器播放新的视频片段
 * */
public class EventVideoSeek implements Serializable{
    public double begin;

    public double end;

    public boolean isOrinal;//如果为true则为原视频进行跳转

    public EventVideoSeek(double begin, double end,boolean isOrinal) {
        this.begin = begin;
        this.end = end;
        this.isOrinal=isOrinal;
    }
}
