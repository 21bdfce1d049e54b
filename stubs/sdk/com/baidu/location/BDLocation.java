/*
 * Stand-in for Baidu's location (not served): an Android fix and, where the geocoder knows it,
 * its address.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    private final Location location;
    private final Address address;

    public BDLocation(Location location, Address address) {
        this.location = location;
        this.address = address == null ? new Address(null) : address;
    }

    /**
     * Only 61 or 161 ever comes back, because any provider other than GPS counts as network; the
     * Baidu SDK can also give the offline type 66 and its own error types.
     */
    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public String getCountry() {
        return address.getCountryName();
    }

    public String getProvince() {
        return address.getAdminArea();
    }

    public String getCity() {
        return address.getLocality();
    }

    public String getDistrict() {
        return address.getSubLocality();
    }

    public String getStreet() {
        return address.getThoroughfare();
    }

    public String getAddrStr() {
        return address.getAddressLine(0);
    }
}
