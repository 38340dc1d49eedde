package com.appodeal.ads.native_ad.views;

// Stand-in for the Appodeal ad SDK's native ad view: a plain, empty view.

import android.content.Context;
import android.widget.FrameLayout;

import com.appodeal.ads.NativeAd;

public class NativeAdViewContentStream extends FrameLayout {

    public NativeAdViewContentStream(Context context, NativeAd nativeAd, String placement) {
        // Ignores the ad and the placement, while Appodeal's view renders the ad.
        super(context);
    }
}
