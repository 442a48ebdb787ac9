// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu Push's PushManager: there is no push service here, so starting it only
 * logs the request.
 */
public class PushManager {

    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork (no push service in this build): loginType=" + loginType + ", apiKey=" + apiKey);
    }
}
