/*
 * Checks whether each "@nick" occurrence in a text sits inside an email-like token, keeping the
 * scan position between calls.
 */
package com.sellavan.place.param;

import com.sellavan.place.util.Detect;

/**
 * 检查 email
 */

public class CheckMailParam {
  private int offset;
  private String content;
  private int begin;


  public CheckMailParam(int offset, String content) {
    this.offset = offset;
    this.content = content;
  }

  /**
   * Searches from the stored offset and moves it past any match, so repeated calls walk later
   * occurrences; begin becomes -1 once none remain.
   */
  public boolean checkNick(String nick) {
    boolean isMail = false;
    if (!Detect.isValid(nick) || !Detect.isValid(this.content)) {
      return isMail;
    }
    String content = getContent();
    int offset = getOffset();
    String key = "@" + nick;
    begin = content.indexOf(key, offset);
    if (begin >= 0) {
      offset = begin + key.length();
      setOffset(offset);
      if (begin > 0 && offset + 2 <= content.length()) {
        String tmp = content.substring(begin - 1, offset + 2);
        isMail = tmp.matches("^[\\w.]+@[\\w.]+$");
      }
    }
    return isMail;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getBegin() {
    return begin;
  }

  public void setBegin(int begin) {
    this.begin = begin;
  }
}
