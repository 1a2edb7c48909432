package com.adivery.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Adivery SDK's interstitial: loading makes it ready, showing uses it up, and
 * showing one that is not ready is an error.
 */
public class AdiveryInterstitialAd {

    private String placementId;
    private boolean loaded;

    public AdiveryInterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        // Ready at once with no request, unlike the SDK, which loads the ad over the network.
        loaded = true;
        Log.d("Adivery", "ad ready in placement " + placementId);
    }

    public void show() {
        if (!loaded) {
            Log.e("Adivery", "no ad to show in placement " + placementId);
            return;
        }
        loaded = false;
        Log.d("Adivery", "showing ad in placement " + placementId);
    }
}
