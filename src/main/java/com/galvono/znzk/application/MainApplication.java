/*
 * Process-wide state for the app. onCreate publishes the instance in the static app field, which
 * static helpers such as SyncLink and ZhujiListFragment read, and records this build's version
 * code. The location client starts only when initNeedPolicyUtils is called. Server addresses go to
 * the config store for other classes to read.
 */
package com.galvono.znzk.application;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.galvono.znzk.BuildConfig;
import com.galvono.znzk.util.DataCenterSharedPreferences;

/**
 * The app's process-wide state: this build's config, the server addresses and the last location.
 */
public class MainApplication extends Application {
    public static MainApplication app;
    private final AppGlobalConfig appGlobalConfig = new AppGlobalConfig();
    private LocationClient locationClient;
    private BDLocation location;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that code reached from here on can use MainApplication.app.
        app = this;
        // The permission result adds the alarm contacts when this is newer than the version they
        // were last added for.
        DataCenterSharedPreferences.getInstance(this, "config").putInt("version_code", BuildConfig.VERSION_CODE).commit();
    }

    public AppGlobalConfig getAppGlobalConfig() {
        return appGlobalConfig;
    }

    /**
     * Starts what may only run once the user has agreed to the policy: the location client.
     */
    public void initNeedPolicyUtils() {
        // The guard makes repeated calls harmless: only the first call creates, registers and
        // starts a client.
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            // getLocation returns null until the first result arrives, and the latest result after
            // that, which may be a failure type; judgeLocationSucess tells them apart.
            locationClient.registerLocationListener(bdLocation -> location = bdLocation);
            locationClient.start();
        }
    }

    public BDLocation getLocation() {
        return location;
    }

    public void setSyncDataServer(String server) {
        DataCenterSharedPreferences.getInstance(this, "config").putString("sync_data_services", server).commit();
    }

    public void setHttpDataServer(String server) {
        DataCenterSharedPreferences.getInstance(this, "config").putString("http_data_services", server).commit();
    }
}
