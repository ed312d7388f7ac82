// Stand-in for RePlugin's host Application (not on Maven Central): asks for the config and callbacks when attached.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class RePluginApplication extends Application {
    private RePluginConfig config;
    private RePluginCallbacks callbacks;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        config = createConfig();
        callbacks = createCallbacks();
        Log.d(RePlugin.TAG, "attached: config " + config + ", callbacks " + callbacks);
    }

    protected RePluginConfig createConfig() {
        return new RePluginConfig();
    }

    protected RePluginCallbacks createCallbacks() {
        return null;
    }

    /** What a caller playing RePlugin uses to reach the host's config. */
    public RePluginConfig getConfig() {
        return config;
    }

    /** What a caller playing RePlugin uses to reach the host's callbacks. */
    public RePluginCallbacks getCallbacks() {
        return callbacks;
    }
}
