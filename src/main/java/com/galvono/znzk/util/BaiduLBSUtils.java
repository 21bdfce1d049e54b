/*
 * Classifies a result type code from the location library, to tell a real fix from an error result
 * such as those getLocation may return.
 */
package com.galvono.znzk.util;

import com.baidu.location.BDLocation;

public class BaiduLBSUtils {
    /**
     * A GPS, network or offline fix is a location; the other types are failures.
     */
    public static boolean judgeLocationSucess(int locType) {
        return locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                || locType == BDLocation.TypeOffLineLocation;
    }
}
