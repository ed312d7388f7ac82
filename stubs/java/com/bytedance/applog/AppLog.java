// Stand-in for ByteDance AppLog (not on Maven Central): logs each call; with a debug logger set, writes to it too.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static ILogger logger;

    static void log(String msg) {
        Log.d("AppLog", msg);
        if (logger != null) {
            logger.log(msg, null);
        }
    }

    public static void init(Context context, InitConfig config) {
        logger = config.logger;
        log("init " + context + " " + config);
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }
}
