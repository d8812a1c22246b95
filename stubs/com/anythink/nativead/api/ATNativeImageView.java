// Stand-in for the ad SDK's image view, which is not served: it logs the image URL and fetches
// nothing.
package com.anythink.nativead.api;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        Log.i("ATNativeImageView", "setImage(" + url + ")");
    }
}
