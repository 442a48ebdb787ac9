/*
 * Reply whose data object wraps one User as userInfo; callers check both data and userInfo for
 * null.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.User;

/**
 * A user's profile as another user sees it; data may be null.
 */
public class UserInfoResult extends SimpleResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public class DataEntity {
        private User userInfo;

        public User getUserInfo() {
            return userInfo;
        }
    }
}
