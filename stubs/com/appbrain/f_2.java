package com.appbrain;

// Stand-in for the AppBrain interstitial builder, an ad service that is not rebuilt here: it has no
// interstitial to show, so a back press always goes on.

import android.app.Activity;
import android.content.Context;

public class f_2 {

    public static f_2 a() {
        return new f_2();
    }

    public f_2 a(a_2 adId) {
        return this;
    }

    public f_2 a(Context context) {
        return this;
    }

    /** Shows the interstitial if one is loaded; the stand-in has none, so false. */
    public boolean b(Activity activity) {
        return false;
    }
}
