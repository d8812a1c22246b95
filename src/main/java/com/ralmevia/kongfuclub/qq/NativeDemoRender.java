/*
 * Renderer the native-ad SDK calls in two steps. createView hands out a single layout that is
 * inflated once and reused, and renderAdView then fills that layout's image area for a given ad.
 * Express ads get only their media view. Other ads get their media view or, when there is none, an
 * image loaded from the main image URL, which is also recorded as clickable. getClickView exposes
 * that list, so it reflects only the most recent render.
 */
package com.ralmevia.kongfuclub.qq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {

    Context mContext;
    int mNetworkType;
    View mDevelopView;
    List<View> mClickView = new ArrayList<>();

    public NativeDemoRender(Context context) {
        mContext = context;
    }

    @Override
    public View createView(Context context, int networkType) {
        if (mDevelopView == null) {
            // Inflated once per renderer with no parent; later calls return the same instance.
            mDevelopView = LayoutInflater.from(context).inflate(com.ralmevia.kongfuclub.unity.R.layout.native_ad_item, null);
        }
        mNetworkType = networkType;

        // A View can belong to only one parent, so it is detached from its previous container
        // before being returned for reuse.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup) mDevelopView.getParent()).removeView(mDevelopView);
        }
        return mDevelopView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd customNativeAd) {
        // Cleared first so views from an earlier ad never stay registered as clickable.
        mClickView.clear();

        FrameLayout imageFrameLayout = view.findViewById(com.ralmevia.kongfuclub.unity.R.id.native_ad_content_image_area);
        imageFrameLayout.removeAllViews();

        // The area's current width is passed as the size hint; before the area has been laid out
        // this is 0.
        View adMediaView = customNativeAd.getAdMediaView(imageFrameLayout, imageFrameLayout.getWidth());

        if (customNativeAd.isNativeExpress()) {
             //You only need to add adMediaView to the container view
            if (adMediaView.getParent() != null) {
                ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageFrameLayout.addView(adMediaView, layoutParams);
            // Returning here leaves mClickView empty for express ads.
            return;
        }

        if (adMediaView != null) {
            if (adMediaView.getParent() != null) {
                ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageFrameLayout.addView(adMediaView, layoutParams);
        } else {
            ATNativeImageView imageView = new ATNativeImageView(mContext);
            imageView.setImage(customNativeAd.getMainImageUrl());

            //You need to set a width and height value
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);

            imageFrameLayout.addView(imageView, layoutParams);

            mClickView.add(imageView);
        }
    }

    public List<View> getClickView() {
        return mClickView;
    }
}
