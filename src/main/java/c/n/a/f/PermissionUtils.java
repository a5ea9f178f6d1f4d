package c.n.a.f;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for runtime permissions before a job goes on. The activity's onRequestPermissionsResult
 * hands the answer to a request on to this class's onRequestPermissionsResult.
 */
public class PermissionUtils {
    public static final String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int REQUEST_CODE = 1;
    private static Callback pending;

    public interface Callback {
        void onConsent();

        void onReject();
    }

    /**
     * Calls onConsent at once when every permission is already granted; otherwise asks for them
     * and leaves the answer to onRequestPermissionsResult.
     */
    public static void request(Activity activity, Callback listener, String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                pending = listener;
                activity.requestPermissions(permissions, REQUEST_CODE);
                return;
            }
        }
        listener.onConsent();
    }

    /**
     * Consent only when every permission was granted; a cancelled request (no results) rejects.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback listener = pending;
        pending = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onConsent();
        } else {
            listener.onReject();
        }
    }
}
