/*
 * Reply whose data object carries the list of found tags; both getters return the stored fields,
 * which may be null.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Tag;

import java.util.List;

/**
 * Tags found for a search key.
 */
public class SearchTagResult extends SimpleResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public class DataEntity {
        private List<Tag> tagList;

        public List<Tag> getTagList() {
            return tagList;
        }
    }
}
