// Stand-in for the ad SDK, which is not served here: an interstitial that loads at once and
// reports to its listener, showing nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Called synchronously; the real SDK calls back later.
        listener.onAdLoaded(this);
    }

    public void show() {
        listener.onInterstitialDisplayed(this);
    }

    public void destroy() {
    }
}
