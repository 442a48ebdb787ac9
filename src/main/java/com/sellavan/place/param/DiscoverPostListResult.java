/*
 * Response holding a list of posts; the nested payload's getPostList returns the field named
 * photoList, with no setter here.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.SimplePost;

import java.util.List;

public class DiscoverPostListResult extends SimpleResult {
  private DataEntity data;

  public DataEntity getData() {
    return data;
  }

  public class DataEntity {
    private List<SimplePost> photoList;

    public List<SimplePost> getPostList() {
      return photoList;
    }
  }
}
