/*
 * Runs one runtime permission request in its own Activity: request() parks the callback in a
 * static field and starts this Activity, onCreate asks the system, and onRequestPermissionsResult
 * folds the answers into one of three outcomes before finishing. Only one request can be pending,
 * since a second request() replaces the parked callback.
 */
package cc.sylerel.framework.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks the system for permissions and tells the callback the outcome, then finishes.
 */
public class PermissionFragmentActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_REQUEST_CODE = "requestCode";
    private static PermissionCallback sCallback;

    public static void request(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        sCallback = callback;
        Intent intent = new Intent(activity, PermissionFragmentActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the Activity is recreated from saved state, so a rotation does not ask
        // twice; a missing request code becomes 0.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                    getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = sCallback;
        // Cleared before dispatch so a late or repeated result cannot call the same callback
        // again.
        sCallback = null;
        // Empty results, as when the request is cancelled, count as not granted and, with no
        // rationale, end as never-ask-again. Example: one granted and one denied permission whose
        // rationale is false also gives never-ask-again.
        boolean granted = grantResults.length > 0;
        boolean rationale = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (callback != null) {
            if (granted) {
                callback.permissionGranted();
            } else if (rationale) {
                callback.permissionDenied();
            } else {
                callback.permissionNeverAskAgain();
            }
        }
        finish();
    }
}
