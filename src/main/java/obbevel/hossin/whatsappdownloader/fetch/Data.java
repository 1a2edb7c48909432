/*
 * Holds the ad block of the served config JSON. Each field is named exactly as its JSON key, and
 * ConfigTest shows these values saved to "Prefs" under the same names.
 */
package obbevel.hossin.whatsappdownloader.fetch;

/**
 * The ad settings of the served config, saved by Utils.fetchConfig under the same names.
 */
public class Data {
    private String ADS_COMPANY;
    private String APP_KEY;
    private String ADS_KEY;
    private String ADS_KEY_NATIVE;
    private int SHOW_PERCENT;
    /**
     * A missing IS_SECONDARY_ACTIVE reads as false here, while AdManager treats a missing
     * preference as true.
     */
    private boolean IS_SECONDARY_ACTIVE;
    private String SECONDARY_APP_KEY;
    private String SECONDARY_ADS_KEY;

    public String getADS_COMPANY() {
        return ADS_COMPANY;
    }

    public String getAPP_KEY() {
        return APP_KEY;
    }

    public String getADS_KEY() {
        return ADS_KEY;
    }

    public String getADS_KEY_NATIVE() {
        return ADS_KEY_NATIVE;
    }

    public int getSHOW_PERCENT() {
        return SHOW_PERCENT;
    }

    public boolean getIS_SECONDARY_ACTIVE() {
        return IS_SECONDARY_ACTIVE;
    }

    public String getSECONDARY_APP_KEY() {
        return SECONDARY_APP_KEY;
    }

    public String getSECONDARY_ADS_KEY() {
        return SECONDARY_ADS_KEY;
    }
}
