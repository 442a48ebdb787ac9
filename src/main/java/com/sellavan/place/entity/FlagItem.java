/*
 * Fixed catalogue of map marker flags, each pairing a flag number from 0 to 10 with its drawable.
 * buildItems creates the eleven items on its first call and returns that same list afterwards. The
 * constructor is private, so this list is where all items come from.
 */
package com.sellavan.place.entity;

import com.sellavan.place.R;

import java.util.ArrayList;
import java.util.List;

public class FlagItem {
    private int flag;
    private int resourceId;

    private FlagItem(int flag, int resourceId) {
        this.flag = flag;
        this.resourceId = resourceId;
    }

    /**
     * Cache filled on the first buildItems call, without locking.
     */
    private static List<FlagItem> items;

    /**
     * Callers receive the shared list itself, so list edits or setFlag and setResourceId calls by
     * one caller are seen by all. Position equals flag while unchanged, for example items.get(3)
     * has flag 3.
     */
    public static List<FlagItem> buildItems() {
        if (items == null) {
            items = new ArrayList<>();
            items.add(new FlagItem(0, R.drawable.ico_marker_0));
            items.add(new FlagItem(1, R.drawable.ico_marker_1));
            items.add(new FlagItem(2, R.drawable.ico_marker_2));
            items.add(new FlagItem(3, R.drawable.ico_marker_3));
            items.add(new FlagItem(4, R.drawable.ico_marker_4));
            items.add(new FlagItem(5, R.drawable.ico_marker_5));
            items.add(new FlagItem(6, R.drawable.ico_marker_6));
            items.add(new FlagItem(7, R.drawable.ico_marker_7));
            items.add(new FlagItem(8, R.drawable.ico_marker_8));
            items.add(new FlagItem(9, R.drawable.ico_marker_9));
            items.add(new FlagItem(10, R.drawable.ico_marker_10));
        }
        return items;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
