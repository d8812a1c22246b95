// Stand-in for the ad SDK's entry point, which is not served: it logs each call. Offline, as here,
// no ad fills; only a test's own call to setTestFill makes loads fill, with the ATAdInfo it gives.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static final String TAG = "ATSDK";
    private static ATAdInfo fill;

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "setNetworkLogDebug(" + debug + ")");
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integrationChecking");
    }

    /**
     * Here init only logs; the real ATSDK.init starts the ad SDK with this app id and key.
     */
    public static void init(Context context, String appId, String appKey) {
        Log.i(TAG, "init(" + appId + ", " + appKey + ")");
    }

    public static void setChannel(String channel) {
        Log.i(TAG, "setChannel(" + channel + ")");
    }

    public static void setTestFill(ATAdInfo adInfo) {
        fill = adInfo;
    }

    /** The ad a load gets now, or null for no fill. */
    public static ATAdInfo fill() {
        return fill;
    }
}
