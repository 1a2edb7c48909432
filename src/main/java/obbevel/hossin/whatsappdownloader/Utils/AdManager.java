/*
 * Reads the ad settings that the config fetch stored in "Prefs" and prepares one interstitial: a
 * Tapsell ad id, or an AdMob interstitial plus, unless switched off, an Adivery one as a second
 * choice. The prepared ads are held in static fields, so they outlive the AdManager and the
 * activity that made them; the getters read them back and clearInterstitial forgets all three.
 * When ADS_COMPANY is missing or unknown, initAds prepares nothing and leaves earlier ads in
 * place.
 */
package obbevel.hossin.whatsappdownloader.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;

/**
 * Prepares the interstitial of the ad network that fetchConfig saved in "Prefs". The prepared ads
 * are static: Utils makes a new AdManager on every call and shows what the last initAds prepared.
 */
public class AdManager {

    /**
     * These are static so that a later AdManager can show what an earlier one loaded.
     */
    private static InterstitialAd interstitialAd;
    private static String tapsellAdId;
    private static AdiveryInterstitialAd adiveryAd;

    private Activity activity;
    private Application application;

    public AdManager(Activity activity, Application application) {
        this.activity = activity;
        this.application = application;
    }

    public void initAds() {
        // Before the first saved fetch these keys are missing, and the empty-string defaults make
        // both branches below skip.
        SharedPreferences prefs = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String adsCompany = prefs.getString("ADS_COMPANY", "");
        String appKey = prefs.getString("APP_KEY", "");
        String adsKey = prefs.getString("ADS_KEY", "");

        // The Tapsell id arrives later through the listener; until then, or after an error, the
        // previous id or null stays in place.
        if (adsCompany.equals("TAPSELL")) {
            Tapsell.initialize(application, appKey);
            Tapsell.requestAd(activity, adsKey, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
                @Override
                public void onAdAvailable(String adId) {
                    // Replaces any earlier id; onError leaves the field as it was.
                    tapsellAdId = adId;
                }

                @Override
                public void onError(String message) {
                    Log.d("AdManager", "Tapsell: " + message);
                }
            });
        }

        if (adsCompany.equals("ADMOB")) {
            MobileAds.initialize(activity, appKey);
            // A new interstitial replaces the static one at once, so any ad loaded by an earlier
            // call is dropped.
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adsKey);
            interstitialAd.loadAd(new AdRequest.Builder().build());

            // Like Utils, the secondary network is on unless the config turned it off.
            if (prefs.getBoolean("IS_SECONDARY_ACTIVE", true)) {
                // A missing secondary key falls back to an empty string.
                Adivery.configure(application, prefs.getString("SECONDARY_APP_KEY", ""));
                adiveryAd = new AdiveryInterstitialAd(activity, prefs.getString("SECONDARY_ADS_KEY", ""));
                adiveryAd.loadAd();
            }
        }
    }

    /**
     * Only resets the statics; the tests call this in setUp because the fields would otherwise
     * carry over from one test to the next.
     */
    public void clearInterstitial() {
        interstitialAd = null;
        tapsellAdId = null;
        adiveryAd = null;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public String getTapsellAdId() {
        return tapsellAdId;
    }

    public AdiveryInterstitialAd getAdiveryAd() {
        return adiveryAd;
    }
}
