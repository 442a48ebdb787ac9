/*
 * Receives the callbacks of a platform share action. Each outcome goes to the debug log under TAG,
 * with the platform name and, for errors, the throwable. Nothing is shown to the user and nothing
 * is retried.
 */
package com.sellavan.place.ui.login;

import com.sellavan.place.util.Debug;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Listens to the silent sync of a new post to a platform; the outcome is only logged, the user
 * is not interrupted.
 */
public class PlacePlatfromActionListener implements PlatformActionListener {
    private static final String TAG = "PlacePlatfromActionListener";

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Debug.i(TAG, "share complete: " + platform.getName());
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // The throwable is joined by string concatenation, so its toString is logged, not a stack
        // trace.
        Debug.i(TAG, "share error: " + platform.getName() + "," + t);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Debug.i(TAG, "share cancel: " + platform.getName());
    }
}
