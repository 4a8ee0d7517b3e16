// Stand-in for the JPush SDK (not served): no push connection; keeps only whether push runs.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static boolean running;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        running = true;
    }

    public static boolean isPushStopped(Context context) {
        return !running;
    }

    public static void resumePush(Context context) {
        running = true;
    }

    /** Reports success (code 0) at once. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        callback.gotResult(0, alias, tags);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
