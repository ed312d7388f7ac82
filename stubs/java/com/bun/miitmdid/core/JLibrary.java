// Stand-in for the MSA OAID SDK (not on Maven Central): logs each call.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    public static void InitEntry(Context context) {
        Log.d(MdidSdkHelper.TAG, "InitEntry " + context);
    }
}
