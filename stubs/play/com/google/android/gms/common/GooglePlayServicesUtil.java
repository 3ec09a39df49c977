// Stand-in for Google Play services, which no package registry serves: only what the app calls.
// Play services counts as available, since this stand-in is there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }

    /** The stand-in knows no error that the user could resolve. */
    public static boolean isUserRecoverableError(int errorCode)
    {
        return false;
    }

    /**
     * Only shows the code; Play services' dialog offers a fix and uses requestCode.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
    {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: error " + errorCode).create();
    }
}
