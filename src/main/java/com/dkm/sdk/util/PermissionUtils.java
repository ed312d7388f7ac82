/*
 * Filters a permission list down to the ones the context lacks, keeping input order.
 */
package com.dkm.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * The permissions not yet granted.
     */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        // An empty array gives an empty list; a missing permission that is repeated appears once
        // per repeat.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
