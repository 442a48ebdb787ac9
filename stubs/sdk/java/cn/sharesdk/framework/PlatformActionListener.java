// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's PlatformActionListener: the outcome of a platform action (sign-in and
 * user info, or a share), delivered on the main thread.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
