/*
 * Picks an avatar color for an id from a fixed table of opaque ARGB colors.
 */
package com.sellavan.place.util.crop;

public class  ColorUtil {

    public static int[] AVATAR_COLOR = new int[] {
            0xFF9BCD9B,
            0xFF8DB6CD,
            0xFF8968CD,
            0xFF5CACEE,
            0xFF36648B,
            0xFF20B2AA,
            0xFF009ACD,
            0xFFBACAC6,
    };

    public static int getColor(long id) {
        // The remainder wraps ids around the table, so id 10 with eight colors gives index 2.
        return AVATAR_COLOR[(int) (id%AVATAR_COLOR.length)];
    }
}
