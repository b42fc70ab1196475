// Stand-in for the Facebook Audience Network interstitial; the SDK is not served here: it never loads, so it is never shown.
package com.facebook.ads;

public class InterstitialAd {

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
