// Stand-in for RePlugin's config (not on Maven Central): logs each setting, keeps the event callbacks.
package com.qihoo360.replugin;

import android.util.Log;

/**
 * The two boolean settings are only logged, not kept or acted on, unlike real RePlugin, which
 * stores them.
 */
public class RePluginConfig {
    private RePluginEventCallbacks eventCallbacks;

    public RePluginConfig setUseHostClassIfNotFound(boolean use) {
        Log.d(RePlugin.TAG, "setUseHostClassIfNotFound " + use);
        return this;
    }

    public RePluginConfig setVerifySign(boolean verify) {
        Log.d(RePlugin.TAG, "setVerifySign " + verify);
        return this;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks callbacks) {
        Log.d(RePlugin.TAG, "setEventCallbacks " + callbacks);
        eventCallbacks = callbacks;
        return this;
    }

    public RePluginEventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }
}
