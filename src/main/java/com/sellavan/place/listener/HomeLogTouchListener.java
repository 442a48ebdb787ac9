/*
 * Detects an upward swipe on a view and asks the home fragment to hide its logo. The fragment is
 * held through a weak reference, so the listener does not keep it alive. Returning false leaves
 * the touch to the view's normal handling.
 */
package com.sellavan.place.listener;

import android.view.MotionEvent;
import android.view.View;

import com.sellavan.place.ui.home.HomeFragment;

import java.lang.ref.WeakReference;

public class HomeLogTouchListener implements View.OnTouchListener {

    private WeakReference<HomeFragment> weakReference;
    /**
     * Y positions relative to the view at finger-up and finger-down; y1 keeps its last down value
     * between gestures.
     */
    float y2 = 0;
    float y1 = 0;

    public HomeLogTouchListener(WeakReference<HomeFragment> weakReference) {
        this.weakReference = weakReference;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //当手指按下的时候
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            y1 = event.getY();
        }
        //当手指离开的时候
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            y2 = event.getY();
            // A down at y1 of 0, the view's top edge or no down since creation, disables the
            // gesture.
            if(y1 > 0)
            {
                // Moving up more than 50 pixels, for example down at 400 and up at 340 giving 60,
                // hides the logo; a downward move does nothing.
                if(y1- y2 > 50) {
                    HomeFragment homeFragment = weakReference.get();
                    if (homeFragment != null){
                        homeFragment.hideLogo();
                    }
                }else if(y2 - y1 > 50) {
                }
            }
        }
        return false;
    }
}
