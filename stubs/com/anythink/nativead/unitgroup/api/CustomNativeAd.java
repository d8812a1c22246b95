// Stand-in for the ad SDK's native ad, which is not served: it holds the media view, express flag
// and main image URL that it is given.
package com.anythink.nativead.unitgroup.api;

import android.view.View;

public class CustomNativeAd {
    private final View adMediaView;
    private final boolean nativeExpress;
    private final String mainImageUrl;

    public CustomNativeAd(View adMediaView, boolean nativeExpress, String mainImageUrl) {
        this.adMediaView = adMediaView;
        this.nativeExpress = nativeExpress;
        this.mainImageUrl = mainImageUrl;
    }

    public View getAdMediaView(Object... args) {
        return adMediaView;
    }

    public boolean isNativeExpress() {
        return nativeExpress;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }
}
