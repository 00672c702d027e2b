/*
 * Reports whether any permission in a named group is still ungranted, checking each one through
 * ContextCompat.
 */
package mivovik.androidapps.calltalking.sp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsHelper
{
    /**
     * Both groups list the same two permissions, so "Call" and "All" give the same answer.
     */
    public static String[] mCallReqPermissions = new String[]{
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS
    };

    public static String[] mAllReqPermissions = new String[]{
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS
    };

    /**
     * Returns true if any permission of the given group ("Call" or "All") is not granted yet.
     */
    public static boolean getPermissionCheck(String group, Context ctx) {
        String[] mAllPermissions = null;
        // group must be non-null since equals is called on it; any other name leaves the array
        // null and the method returns false.
        if (group.equals("Call")) {
            mAllPermissions = mCallReqPermissions;
        }
        else if (group.equals("All")) {
            mAllPermissions = mAllReqPermissions;
        }
        if (mAllPermissions != null) {
            for (int counter = 0; counter < mAllPermissions.length; counter++) {
                // Returns at the first permission that is not granted.
                if (ContextCompat.checkSelfPermission(ctx, mAllPermissions[counter]) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true regardless of device SDK level.
     */
    public static boolean areExplicitPermissionsRequired() {
        return true;
    }
}
