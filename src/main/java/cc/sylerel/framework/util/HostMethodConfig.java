/*
 * Process-wide singleton that holds the game Activity set by the host and exposes event upload to
 * plugins; the Activity stays null until setActivity is called.
 */
package cc.sylerel.framework.util;

import android.app.Activity;

import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.SortedMap;

/**
 * What the host game hands to the plugins: its Activity and the event upload.
 */
public class HostMethodConfig {
    private static final HostMethodConfig INSTANCE = new HostMethodConfig();
    private Activity activity;

    public static HostMethodConfig getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both upload methods hand straight to trackEventForParam, which copies params, so callers may
     * clear their map right after.
     */
    public void getEventUtil_UploadSDKEventLog(String eventName, SortedMap<String, String> params) {
        DkmUpdataEventCls.trackEventForParam(eventName, params);
    }

    public void getEventUtil_TrackEventForParam(String eventName, SortedMap<String, String> params) {
        DkmUpdataEventCls.trackEventForParam(eventName, params);
    }
}
