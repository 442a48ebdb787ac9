/*
 * Response whose data is a list of notices, exposed through getData only.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Notice;

import java.util.List;

/**
 * 通知消息
 */
public class NoticeListResult extends SimpleResult {
    private List<Notice> data;

    public List<Notice> getData() {
        return data;
    }
}
