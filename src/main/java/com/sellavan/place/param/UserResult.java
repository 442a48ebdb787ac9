/*
 * Reply whose data field is the User itself, with no wrapper object.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.User;

/**
 * A user's own profile.
 */
public class UserResult extends SimpleResult {
    private User data;

    public User getData() {
        return data;
    }
}
