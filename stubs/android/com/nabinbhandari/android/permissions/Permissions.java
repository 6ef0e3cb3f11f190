/*
 * Stand-in for the nabinbhandari permissions helper (com.nabinbhandari.android.permissions),
 * which is not served here. It checks the permissions that the app holds and asks for none. Only
 * the members that the app calls.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class Permissions {

    private Permissions() {
    }

    /** Options of the permission dialogs; the stand-in shows none. */
    public static class Options {
    }

    /** onGranted when every permission is held, else onDenied with those that are not. */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(context, denied);
        }
    }
}
