/*
 * Stand-in for the nabinbhandari permissions helper (com.nabinbhandari.android.permissions),
 * which is not served here. Only the members that the app calls.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    /** Tells the user that the permissions were denied. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Toast.makeText(context, "Permission Denied.", Toast.LENGTH_SHORT).show();
    }
}
