// Stand-in for the ad SDK's reward video, which is not served: it logs each call. A load answers
// no fill unless a test set one (ATSDK.setTestFill); a ready ad's show reports play start, reward,
// play end and closed, and uses the ad up.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdInfo ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * The result comes before load returns, whereas the SDK's load answers later, after a network
     * request.
     */
    public void load() {
        Log.i(TAG, "load(" + placementId + ")");
        ready = ATSDK.fill();
        if (ready == null) {
            listener.onRewardedVideoAdFailed(new AdError("no fill"));
        } else {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isAdReady() {
        return ready != null;
    }

    /**
     * All callbacks fire at once here, whereas the SDK reports them as the video plays and closes.
     */
    public void show(Activity activity) {
        Log.i(TAG, "show");
        ATAdInfo shown = ready;
        ready = null;
        listener.onRewardedVideoAdPlayStart(shown);
        listener.onReward(shown);
        listener.onRewardedVideoAdPlayEnd(shown);
        listener.onRewardedVideoAdClosed(shown);
    }
}
