package de.rendavia.mticket.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permissions.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * True when the permission is granted; otherwise it is requested for the fragment, whose
     * onRequestPermissionsResult gets the request code.
     */
    /** Whether the app may read the contacts (to fill forms with a contact's data). */
    public static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(Fragment fragment, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
