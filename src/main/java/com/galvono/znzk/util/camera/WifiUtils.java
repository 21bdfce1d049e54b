/*
 * Looks up a saved Wi-Fi network by name and asks the phone to join it. getInstance builds a new
 * object over the system WifiManager on every call, so instances share no state.
 */
package com.galvono.znzk.util.camera;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.galvono.znzk.application.MainApplication;

import java.util.List;

public class WifiUtils {
    private final WifiManager wifiManager;

    private WifiUtils(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public static WifiUtils getInstance() {
        return new WifiUtils((WifiManager) MainApplication.app.getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * The phone's saved network of that name, or null.
     */
    public WifiConfiguration IsExsits(String ssid) {
        // The list can be null when it cannot be read; that case returns null, the same as no
        // match.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are stored in quotes, so the plain name is wrapped before comparing,
                // e.g. Home matches "Home".
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public boolean connectWifi(int networkId) {
        // With true, the other saved networks are disabled so that the phone joins this one; the
        // result only says whether the request was accepted.
        return wifiManager.enableNetwork(networkId, true);
    }
}
