/*
 * Response whose data payload holds two post lists, recommendPosts and allPosts, each read through
 * its own getter; nothing here relates the two lists.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.SimplePost;

import java.util.List;

public class PoiSimplePostListResult extends SimpleResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }


    public class DataEntity {
        private List<SimplePost> recommendPosts;
        private List<SimplePost> allPosts;

        public List<SimplePost> getRecommendPosts() {
            return recommendPosts;
        }

        public List<SimplePost> getAllPosts() {
            return allPosts;
        }
    }
}
