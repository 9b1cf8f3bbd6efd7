/*
 * Thin static wrappers over the platform's runtime permission calls, plus an asked-before flag
 * kept in PreferenceUtil with the permission string itself as the key. A caller can combine
 * hasAskedForPermission, shouldShowRational and goToAppSettings to decide whether to ask, explain
 * or send the user to settings.
 */
package com.brisalin.client.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission helpers; whether a permission was asked before is a flag in PreferenceUtil.
 */
public class PermissionUtils {

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRational(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Reads false until markedPermissionAsAsked has stored true under the same permission key,
     * because an absent flag reads as false.
     */
    public static boolean hasAskedForPermission(Activity activity, String permission) {
        return PreferenceUtil.getBooleanData(activity, permission);
    }

    public static void markedPermissionAsAsked(Activity activity, String permission) {
        PreferenceUtil.saveData(activity, permission, true);
    }

    /**
     * Builds a package: URI from this app's own package name, so the system opens this app's
     * details screen.
     */
    public static void goToAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
