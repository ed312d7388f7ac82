/*
 * Builds a form from the event name, the caller's params and the current OAID, then posts it to
 * the configured URL on a background thread; failures are only logged.
 */
package cc.sylerel.publicclass.dkm.event;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.dkmHttp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the SDK's events to AK_EVENT_URL, one after another, off the calling thread.
 */
public class DkmUpdataEventCls {
    private static final String TAG = "DkmUpdataEventCls";
    /**
     * A single thread runs uploads strictly in call order, which the tests' marker event relies
     * on.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static void trackEventForParam(String eventName, SortedMap<String, String> params) {
        // Copied now: callers clear their map right after this call.
        final Map<String, String> form = new LinkedHashMap<>();
        // Because of the put order, a param named event replaces the name, and oaid, written last,
        // always wins over a param of that name.
        form.put("event", eventName);
        if (params != null) {
            form.putAll(params);
        }
        form.put("oaid", dkmHttp.OAID);
        // The URL and the OAID are read when the event is queued, not when it is sent; an empty
        // URL fails inside the post and is logged.
        final String url = PlatformConfig.getInstance().getData("AK_EVENT_URL", "");
        AKLogUtil.d(TAG, "trackEventForParam " + form);
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AKLogUtil.d(TAG, "uploaded " + form.get("event") + ": " + dkmHttp.post(url, form));
                } catch (Exception e) {
                    AKLogUtil.e("upload of " + form.get("event") + " to '" + url + "' failed: " + e);
                }
            }
        });
    }
}
