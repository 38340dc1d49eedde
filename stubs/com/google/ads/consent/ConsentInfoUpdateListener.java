package com.google.ads.consent;

// Stand-in for Google's consent SDK: the callbacks of a consent update.

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
