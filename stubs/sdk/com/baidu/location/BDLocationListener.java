package com.baidu.location;

/**
 * Stand-in for Baidu's location listener (not served).
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
