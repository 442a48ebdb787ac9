/*
 * Reply whose data object carries one page of Post items as userPosts; both getters return stored
 * fields, possibly null.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Post;

import java.util.List;

/**
 * One page of a user's posts; data may be null.
 */
public class UserPostsResult extends SimpleResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public class DataEntity {
        private List<Post> userPosts;

        public List<Post> getUserPosts() {
            return userPosts;
        }
    }
}
