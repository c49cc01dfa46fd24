/*
 * Checks one runtime permission and asks for it when it is missing; every request uses code 0, so
 * results for any permission arrive under code 0.
 */
package com.ObviMex;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class RappManager {

    // false if granted, else asks for it.
    public static boolean appCheckPermission(Activity activity, String permission) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return false;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return true;
    }
}
