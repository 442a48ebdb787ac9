// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's UmengUpdateAgent: there is no update service here, so update checks
 * only log that they were asked for and never offer an update.
 */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    public static void update(Context context) {
        Log.i(TAG, "update check (no update service in this build)");
    }

    public static void forceUpdate(Context context) {
        Log.i(TAG, "forced update check (no update service in this build)");
    }
}
