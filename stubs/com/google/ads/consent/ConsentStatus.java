package com.google.ads.consent;

// Stand-in for Google's consent SDK: the one status that the stand-in answers.

public enum ConsentStatus {
    /**
     * Google's enum also has PERSONALIZED and NON_PERSONALIZED.
     */
    UNKNOWN
}
