/*
 * Result of creating a post: the public data payload holds the new post id, a share text and a
 * default photo string.
 */
package com.sellavan.place.param;

/**
 * 创建地点结果
 */

public class DoPostResult extends SimpleResult {
  public Data data;

  public class Data {
    public long postId;
    public String shareTxt;
    public String defaultPhoto;

    public long getPostId() {
      return postId;
    }

    public String getShareTxt() {
      return shareTxt;
    }

    public String getDefaultPhoto() {
      return defaultPhoto;
    }
  }
}
