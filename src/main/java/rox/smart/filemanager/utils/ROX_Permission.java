/*
 * Thin wrapper over the AndroidX permission helpers. The has methods ask ContextCompat about each
 * permission in turn. requestPermission passes the whole array to ActivityCompat, and the activity
 * then receives the outcome under the given request code.
 */
package rox.smart.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests runtime permissions.
 */
public class ROX_Permission {

    /**
     * Shown when the user refuses a permission the screen needs.
     */
    public static final String FAILED_SINGLE = "Permission denied. Please allow storage access to continue.";

    /**
     * True only when every permission in the array is granted.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        // An empty array returns true, since the loop never runs.
        for (String permission : permissions) {
            // Returns at the first permission that is not granted, so later ones are not checked.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fragments pass their activity as context, so this is the same check.
     */
    public static boolean hasPermissionFragment(Context context, String[] permissions) {
        return hasPermission(context, permissions);
    }

    /**
     * context must be an Activity; the result arrives in its onRequestPermissionsResult.
     */
    public static void requestPermission(Context context, String[] permissions, int requestCode) {
        // The cast throws ClassCastException when the context is not an Activity, for example an
        // application context.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }
}
