package com.google.ads.consent;

// Stand-in for Google's consent SDK, a service that is not rebuilt here: there is no consent server,
// so every update answers UNKNOWN and the user's location is unknown.

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers at once and never fails, while Google's SDK queries its server asynchronously.
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    /** Whether the user's location is unknown, as it always is without a consent server. */
    public boolean d() {
        return true;
    }
}
