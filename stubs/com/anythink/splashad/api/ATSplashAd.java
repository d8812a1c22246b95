// Stand-in for the ad SDK's splash ad, which is not served: it logs each call. A load answers no
// fill unless a test set one (ATSDK.setTestFill); a loaded ad's show puts a view in the container,
// then reports it shown and dismissed.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATSplashAd {
    private static final String TAG = "ATSplashAd";
    private final String placementId;
    private final ATSplashAdListener listener;
    private final int fetchAdTimeout;
    private ATAdInfo loaded;

    public ATSplashAd(Context context, String placementId, Object requestInfo, ATSplashAdListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
        this.fetchAdTimeout = fetchAdTimeout;
    }

    /**
     * The result comes before loadAd returns, whereas the SDK answers later, after a network
     * request.
     */
    public void loadAd() {
        Log.i(TAG, "loadAd(" + placementId + ", " + fetchAdTimeout + ")");
        loaded = ATSDK.fill();
        if (loaded == null) {
            listener.onNoAdError(new AdError("no fill"));
        } else {
            listener.onAdLoaded();
        }
    }

    /**
     * This adds an empty view and dismisses at once, whereas the SDK shows the ad until it ends or
     * is skipped.
     */
    public void show(Activity activity, ViewGroup container) {
        Log.i(TAG, "show");
        container.addView(new View(activity));
        listener.onAdShow(loaded);
        listener.onAdDismiss(loaded);
    }
}
