package com.adivery.sdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Adivery ad SDK, which no registry serves here; it reaches no network.
 */
public class Adivery {

    /**
     * Only logs, unlike the SDK, which sets itself up with this id.
     */
    public static void configure(Application application, String appId) {
        Log.d("Adivery", "configured with app id " + appId);
    }
}
