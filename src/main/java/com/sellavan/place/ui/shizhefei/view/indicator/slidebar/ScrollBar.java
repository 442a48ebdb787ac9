package com.sellavan.place.ui.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    /**
     * 必须返回一个滚动块View
     */
    View getSlideView();

    /**
     * 当ViewPager的position改变的回调
     *
     * @param position 当前的 position
     * @param offset   xoffset偏移的百分比[0,1]
     */
    void onPageScrolled(int position, float offset, int offsetPixels);

    /**
     * 根据TabView高度返回slide的高度
     */
    int getHeight(int height);

    /**
     * 根据TabView的宽度获取slide的宽度
     */
    int getWidth(int width);

    /**
     * 获取slide的gravity
     */
    Gravity getGravity();

    /**
     * FLOAT variants overlay the tab view; TOP and BOTTOM add the slide height to the tab height.
     */
    enum Gravity {
        TOP, // slide在TabView顶部,TabView高度+滚动块高度
        TOP_FLOAT, // slide在TabView顶部覆盖TabView
        BOTTOM, // slide在TabView底部,TabView高度+滚动块高度
        BOTTOM_FLOAT, // slide在TabView底部覆盖TabView
        CENTENT, // slide居中显示在TabView里面,并且与TabView相同高度


        CENTENT_BACKGROUND // slide居中显示在TabView后面,并且与TabView相同高度,
    }
}
