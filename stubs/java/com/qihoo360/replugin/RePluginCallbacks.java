// Stand-in for RePlugin's host callbacks (not on Maven Central): logs each call.
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RePluginCallbacks {
    public RePluginCallbacks(Context context) {
    }

    /** Returns whether the host handled the missing plugin; this one does not. */
    public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
        Log.d(RePlugin.TAG, "onPluginNotExistsForActivity " + plugin + " " + intent + " " + process);
        return false;
    }
}
