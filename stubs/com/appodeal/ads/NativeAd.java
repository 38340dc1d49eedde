package com.appodeal.ads;

// Stand-in for the Appodeal ad SDK's native ad: a type only, as the stand-in serves none.

public interface NativeAd {
}
