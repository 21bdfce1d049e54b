/*
 * Stand-in for Baidu's location client (not served): fed by Android's own location providers,
 * with the address from Android's geocoder.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class LocationClient {
    private final Context context;
    private BDLocationListener listener;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                // Each enabled provider is asked for updates at most once a minute. The Baidu
                // client instead takes its interval from the LocationClientOption set on it.
                manager.requestLocationUpdates(provider, 60000, 0, this::report, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.w("LocationClient", "no location permission");
        }
    }

    private void report(Location location) {
        Address address = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) address = addresses.get(0);
        } catch (IOException e) {
            Log.w("LocationClient", "geocoder: " + e);
        }
        listener.onReceiveLocation(new BDLocation(location, address));
    }
}
