package com.appodeal.ads;

// Stand-in for the Appodeal ad SDK, an ad service that is not rebuilt here: there is no ad network,
// so no ad is ever shown or served.

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class Appodeal {

    public static void disableLocationPermissionCheck() {
    }

    public static void disableNetwork(Context context, String network) {
    }

    /**
     * Does nothing here, while Appodeal's initialize starts the SDK for these ad types.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
    }

    /** No ad network: nothing is shown. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    /** No ad network: no native ad is served. */
    public static List<NativeAd> getNativeAds(int count) {
        return Collections.emptyList();
    }
}
