/*
 * Reads device identifiers through a static context set by init, which AkSDK calls from
 * applicationOnCreate; neither getter returns null.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * The IMEI, "" when it can't be read (no permission, no phone).
     */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            AKLogUtil.d("DeviceUtil", "getImei: " + e);
            return "";
        }
    }

    /**
     * The IMEI, else the ANDROID_ID; never null.
     */
    public static String getImeiTongJi() {
        String id = getImei();
        // The context check keeps the fallback from failing before init; in that case the result
        // is just "".
        if (StringUtil.isEmpty(id) && context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
