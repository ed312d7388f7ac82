// Stand-in for RePlugin (not on Maven Central): logs each call.
package com.qihoo360.replugin;

import android.os.IBinder;
import android.util.Log;

public class RePlugin {
    static final String TAG = "RePlugin";

    public static boolean registerGlobalBinder(String name, IBinder binder) {
        Log.d(TAG, "registerGlobalBinder " + name + " " + binder);
        return true;
    }
}
