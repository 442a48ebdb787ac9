/*
 * Response whose data is a list of MessageUser entries, set and read through a plain setter and
 * getter.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.MessageUser;

import java.util.List;

public class MessageUserListResult extends SimpleResult {
    private List<MessageUser> data;

    public void setData(List<MessageUser> data) {
        this.data = data;
    }

    public List<MessageUser> getData() {
        return data;
    }
}
