package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for Google Play services' utilities (Google sign-in can't be had here). Only the
 * members the app calls.
 */
public class GooglePlayServicesUtil {

    /**
     * A plain dialog that says the services are missing; the caller shows it.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
