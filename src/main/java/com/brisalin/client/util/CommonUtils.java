/*
 * Static helpers that the screens share: a network check, snackbars, alert dialogs, logout, the
 * device id and a digit test. Each helper that shows something or starts an activity works on the
 * Activity it is passed. Those helpers touch views, so they belong on the UI thread.
 */
package com.brisalin.client.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.brisalin.client.activity.Dashboard;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;

public class CommonUtils {

    /**
     * Returns true only when an active network exists and reports itself connected. With no
     * network the info is null, which gives false. This tests the local link, not whether the
     * server can be reached.
     */
    public static boolean isConnectedToInternet(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoInternetDialog(Activity activity) {
        // The dialog has only an Ok button and no listener, so tapping it just closes the dialog.
        showDialog(activity, "No Internet", "Please check your internet connection and try again.", "Ok", null);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showSnackBar(Activity activity, String msg) {
        // The snackbar anchors to the activity's content root, so it works with any layout.
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    public static void showDialog(Activity activity, String title, String message, String positive, String negative) {
        // With a null listener, each button only dismisses the dialog.
        showDialog(activity, title, message, positive, negative, null);
    }

    /**
     * A null button text leaves that button out; the listener gets the click of either button.
     */
    public static void showDialog(Activity activity, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (positive != null) builder.setPositiveButton(positive, listener);
        if (negative != null) builder.setNegativeButton(negative, listener);
        builder.show();
    }

    /**
     * Forgets the stored user (the one-time register prompt stays shown) and opens Dashboard as a
     * new task.
     */
    public static void logout(Activity activity) {
        // An empty string is written instead of removing the key. Readers such as VerifyOtp treat
        // an empty value as no user.
        PreferenceUtil.saveData(activity, "user_info", "");
        logoutFB();
        // NEW_TASK with CLEAR_TASK drops every activity already in the task, so Back cannot return
        // to a signed-in screen.
        activity.startActivity(new Intent(activity, Dashboard.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static void logoutFB() {
        LoginManager.getInstance().logOut();
    }

    public static String getDeviceId(Activity activity) {
        // Returns the platform's ANDROID_ID string for this device.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean foundNumberIn(String text) {
        // The pattern is true when the text holds at least one digit anywhere. (?s) lets the dot
        // cross line breaks, so a digit on a later line also counts. For example, "ab\n3" is true
        // and "abc" is false. A null text throws, because matches is called on it.
        return text.matches("(?s).*\\d.*");
    }
}
