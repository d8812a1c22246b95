// Stand-in for the ad tracker's SDK, which is not served: it logs each call and its arguments.
package com.reyun.tracking.sdk;

import android.util.Log;

public class Tracking {
    private static final String TAG = "Tracking";

    /**
     * The SDK reports these to its tracking service, whereas this stub only logs them.
     */
    public static void setAdClick(String platform, String adId) {
        Log.i(TAG, "setAdClick(" + platform + ", " + adId + ")");
    }

    public static void setAdShow(String platform, String adId, String showTimes) {
        Log.i(TAG, "setAdShow(" + platform + ", " + adId + ", " + showTimes + ")");
    }

    public static void setEvent(String eventName) {
        Log.i(TAG, "setEvent(" + eventName + ")");
    }
}
