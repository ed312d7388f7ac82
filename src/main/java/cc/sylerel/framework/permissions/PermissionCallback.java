package cc.sylerel.framework.permissions;

/**
 * The outcome of a permission request: exactly one of these is called.
 */
public interface PermissionCallback {
    /**
     * Every requested permission was granted.
     */
    void permissionGranted();

    void permissionDenied();

    /**
     * Refused, and no rationale would be shown.
     */
    void permissionNeverAskAgain();
}
