package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell SDK's request listener: told the id of the ad that is ready, or an error.
 */
public interface TapsellAdRequestListener {
    void onAdAvailable(String adId);

    void onError(String message);
}
