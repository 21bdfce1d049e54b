/*
 * Reads the chosen controller's master id from the masterid key of the config store, or an empty
 * string when none is stored. It needs MainApplication.app to be set by the application's
 * onCreate.
 */
package com.galvono.znzk.activity.device;

import com.galvono.znzk.application.MainApplication;
import com.galvono.znzk.util.DataCenterSharedPreferences;

/**
 * The controllers list. The controller the user has chosen there is kept in the config store.
 */
public class ZhujiListFragment {

    public static String getMasterId() {
        return DataCenterSharedPreferences.getInstance(MainApplication.app, "config").getString("masterid", "");
    }
}
