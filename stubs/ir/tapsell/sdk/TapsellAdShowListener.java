package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell SDK's show listener.
 */
public interface TapsellAdShowListener {
    void onOpened();

    void onClosed();

    void onError(String error);

    void onRewarded(boolean completed);
}
