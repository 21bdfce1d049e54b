/*
 * Reads the phone's current Wi-Fi name and whether the active network is Wi-Fi. The one-argument
 * SSID read calls the two-argument one with the 5 GHz check switched on. The two-argument read
 * strips quotes and turns an unreadable name into an empty string before it looks at frequency, so
 * an empty result never throws.
 */
package com.galvono.znzk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvono.znzk.exception.Is5GWiFiException;

public class NetworkUtils {

    public static String getCurentWifiSSID(Context context) throws Is5GWiFiException {
        return getCurentWifiSSID(context, true);
    }

    /**
     * The current Wi-Fi's name without quotes, empty when it cannot be read.
     *
     * @param check5G throw Is5GWiFiException when the phone is on 5 GHz
     */
    public static String getCurentWifiSSID(Context context, boolean check5G) throws Is5GWiFiException {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // The pattern removes one leading and one trailing quote only, e.g. "Home" becomes Home
        // while quotes inside the name stay; a null info or null SSID gives an empty string.
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replaceAll("^\"|\"$", "");
        // The platform's placeholder name is treated the same as no name.
        if (ssid.isEmpty() || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Frequency is in MHz and both bounds are exclusive: 5180 throws, while 2437 is returned
        // normally.
        if (check5G && info.getFrequency() > 4900 && info.getFrequency() < 5900) {
            throw new Is5GWiFiException(ssid);
        }
        return ssid;
    }

    public static boolean checkNetworkIsWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
