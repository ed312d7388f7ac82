// Stand-in for RePlugin's plugin event callbacks (not on Maven Central): logs each call.
package com.qihoo360.replugin;

import android.content.Context;
import android.util.Log;

import com.qihoo360.replugin.model.PluginInfo;

public class RePluginEventCallbacks {
    public enum InstallResult {
        SUCCEED, VERIFY_SIGN_FAIL, COPY_APK_FAIL
    }

    public RePluginEventCallbacks(Context context) {
    }

    public void onInstallPluginFailed(String path, InstallResult result) {
        Log.d(RePlugin.TAG, "onInstallPluginFailed " + path + " " + result);
    }

    public void onInstallPluginSucceed(PluginInfo info) {
        Log.d(RePlugin.TAG, "onInstallPluginSucceed " + info);
    }

    public void onStartActivityCompleted(String plugin, String activity, boolean result) {
        Log.d(RePlugin.TAG, "onStartActivityCompleted " + plugin + " " + activity + " " + result);
    }
}
