/*
 * Response for posting a comment, carrying a single long as data.
 */
package com.sellavan.place.param;

/**
 * 发布评论结果
 */

public class PutCommentResult extends SimpleResult {

  private long data;

  public long getData() {
    return data;
  }
}
