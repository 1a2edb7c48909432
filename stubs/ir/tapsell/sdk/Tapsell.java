package ir.tapsell.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Tapsell ad SDK, which no registry serves here; it reaches no network. A request
 * answers a new ad id; showing a requested id tells the listener opened and closed, any other an error.
 */
public class Tapsell {

    private static final Set<String> adIds = new HashSet<>();

    public static void initialize(Application application, String appKey) {
        Log.d("Tapsell", "initialized with app key " + appKey);
    }

    public static void requestAd(Context context, String zoneId, TapsellAdRequestOptions options, TapsellAdRequestListener listener) {
        String adId = UUID.randomUUID().toString();
        adIds.add(adId);
        Log.d("Tapsell", "ad " + adId + " ready in zone " + zoneId);
        listener.onAdAvailable(adId);
    }

    public static void showAd(Context context, String zoneId, String adId, TapsellShowOptions options, TapsellAdShowListener listener) {
        if (!adIds.remove(adId)) {
            Log.d("Tapsell", "no ad to show in zone " + zoneId);
            listener.onError("no ad is ready");
            return;
        }
        Log.d("Tapsell", "showing ad " + adId + " in zone " + zoneId);
        // Both fire back to back with nothing shown, unlike the SDK, which calls onClosed only
        // after the user closes the ad.
        listener.onOpened();
        listener.onClosed();
    }
}
