package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's interstitial ad, which is not served here. It never has an ad
 * loaded, so the game's menu and new-game choices go straight on.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
