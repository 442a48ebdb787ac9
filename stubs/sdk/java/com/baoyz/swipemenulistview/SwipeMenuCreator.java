// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package com.baoyz.swipemenulistview;

/**
 * Stand-in for SwipeMenuListView's SwipeMenuCreator: fills the menu of a row (by its view type)
 * the first time that row's menu is revealed.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
