package c.n.a.f;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for runtime permissions before a job goes on. The answer to a request reaches d through
 * the activity's onRequestPermissionsResult.
 */
public class j_2 {
    public static final String a = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String b = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int REQUEST_CODE = 1;
    private static b_2 pending;

    public interface b_2 {
        void onConsent();

        void onReject();
    }

    /**
     * Calls onConsent at once when every permission is already granted; otherwise asks for them
     * and leaves the answer to d.
     */
    public static void c(Activity activity, b_2 listener, String... permissions) {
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
    public static void d(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        b_2 listener = pending;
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
