// Stand-in for Kuaishou TurboAgent (not on Maven Central): logs each call with its arguments.
package com.kwai.monitor.log;

import android.content.Context;
import android.util.Log;

/**
 * Every call here only logs, where the real agent reports events to Kuaishou; init asks the OAID
 * proxy once.
 */
public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.d(TAG, "init " + config.context + " appId=" + config.appId + " appName=" + config.appName
                + " channel=" + config.appChannel + " debug=" + config.enableDebug
                + " oaid=" + (config.oaidProxy == null ? null : config.oaidProxy.getOAID()));
    }

    public static void onAppActive() {
        Log.d(TAG, "onAppActive");
    }

    public static void onPageResume(Context context) {
        Log.d(TAG, "onPageResume " + context);
    }

    public static void onPagePause(Context context) {
        Log.d(TAG, "onPagePause " + context);
    }

    public static void onRegister() {
        Log.d(TAG, "onRegister");
    }

    public static void onPay(double amount) {
        Log.d(TAG, "onPay " + amount);
    }

    public static void onGameCreateRole(String roleName) {
        Log.d(TAG, "onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        Log.d(TAG, "onGameUpgradeRole " + level);
    }
}
