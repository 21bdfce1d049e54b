/*
 * The array is a ready argument for a runtime permission request. Every entry is a platform
 * permission constant, so the app declares no permission of its own here.
 */
package com.galvono.znzk.hipermission;

import android.Manifest;

public class Permissions {
    /**
     * Asked for together on the first launch of each version: contacts for the alarm caller,
     * location for placing a new controller.
     */
    public static final String[] ALLNEEDPERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
}
