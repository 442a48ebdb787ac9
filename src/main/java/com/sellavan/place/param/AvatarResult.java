/*
 * Result whose public data payload holds two avatar image strings, a regular one and a large one.
 */
package com.sellavan.place.param;

public class AvatarResult extends SimpleResult {
  public Data data;

  public class Data {
    public String avatar;
    public String avatarLarge;

    public String getAvatar() {
      return avatar;
    }

    public String getAvatarLarge() {
      return avatarLarge;
    }
  }
}
