/*
 * Response holding a list of posts; the nested payload's getPostList returns the field named
 * chosenPhotos, and no setter exists.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.SimplePost;

import java.util.List;

public class ChosenPostListResult extends SimpleResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }


    public class DataEntity {
        private List<SimplePost> chosenPhotos;

        public List<SimplePost> getPostList() {
            return chosenPhotos;
        }
    }
}
