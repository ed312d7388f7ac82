package cc.sylerel.openapi;

import android.app.Application;
import android.content.Context;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;

import java.io.InputStream;

/**
 * The SDK's entry from the game's Application.
 */
public class AkSDK {
    private static final AkSDK INSTANCE = new AkSDK();

    public static AkSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the platform config shipped in the app's assets.
     */
    public void attachBaseContext(Context base, Application application) {
        // A missing or unreadable file is only logged; every getData then returns its default.
        try (InputStream in = base.getAssets().open(PlatformConfig.FILE)) {
            PlatformConfig.getInstance().load(in);
        } catch (Exception e) {
            AKLogUtil.e("AkSDK: platform config not loaded: " + e);
        }
    }

    /**
     * Hands the application context to the helpers that need one.
     */
    public void applicationOnCreate(Context context, Application application) {
        // DeviceUtil reads the IMEI and ANDROID_ID through this context.
        DeviceUtil.init(context);
    }
}
