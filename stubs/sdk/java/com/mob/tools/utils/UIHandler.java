// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for MobTools' UIHandler: hands a message to a Handler.Callback on the main thread.
 */
public class UIHandler {

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }
}
