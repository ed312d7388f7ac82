// Stand-in for the MSA OAID SDK (not on Maven Central): supported, with the device's ANDROID_ID as OAID,
// when one is set, else unsupported; logs each call.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    static final String TAG = "MSA";

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final boolean supported = id != null && id.length() > 0;
        Log.d(TAG, "InitSdk " + context + " " + isLogOn + " supported=" + supported);
        listener.OnSupport(supported, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return supported;
            }

            @Override
            public String getOAID() {
                return supported ? id : "";
            }
        });
        // Always 0 here, even when unsupported; the real SDK returns an error code.
        return 0;
    }
}
