/*
 * Base listener whose load, click and display-mode callbacks do nothing by default, so subclasses
 * override only what they need; onLoadError alone acts, by logging.
 */
package com.google.vrtoolkit.cardboard.widgets.common;

import android.util.Log;

public class VrEventListener {
    protected static final boolean DEBUG = false;
    private static final String TAG = VrEventListener.class.getSimpleName();

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
        String str = TAG;
        int hashCode = hashCode();
        // Prefixes the instance hash code so errors from different listeners can be told apart; a
        // null message still logs, as "null".
        Log.e(str, new StringBuilder((String.valueOf(errorMessage).length() + 25)).append(hashCode).append(".onLoadError: ").append(errorMessage).toString());
    }

    public void onClick() {
    }

    public void onDisplayModeChanged(int newDisplayMode) {
    }
}
