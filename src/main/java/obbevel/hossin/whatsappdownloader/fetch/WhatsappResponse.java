/*
 * The top level of the served config: two version codes and the ad block. The Google Play build
 * reads APP_VERSION_CODE_GOOGLE_PLAY, as ConfigTest shows.
 */
package obbevel.hossin.whatsappdownloader.fetch;

/**
 * The served config: the latest version code of each store and the ad settings.
 */
public class WhatsappResponse {
    private int APP_VERSION_CODE;
    private int APP_VERSION_CODE_GOOGLE_PLAY;
    private Data data;

    public int getAPP_VERSION_CODE() {
        return APP_VERSION_CODE;
    }

    public int getAPP_VERSION_CODE_GOOGLE_PLAY() {
        return APP_VERSION_CODE_GOOGLE_PLAY;
    }

    public Data getData() {
        return data;
    }
}
