/*
 * Robolectric tests of the interstitial flow through Utils.showInterstitialAd and AdManager, and
 * of TemplateView's binding. The tests learn what each ad network did by reading messages under
 * its log tag with ShadowLog. setUp points external storage at a temporary folder, makes the
 * config URL unreachable and clears the static ads, so nothing one test prepares leaks into the
 * next.
 */
package obbevel.hossin.whatsappdownloader;

import android.app.Activity;
import android.content.Intent;

import obbevel.hossin.whatsappdownloader.Utils.AdManager;
import obbevel.hossin.whatsappdownloader.Utils.Utils;
import obbevel.hossin.whatsappdownloader.admob.TemplateView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Nothing listens on port 1 locally, so the config fetch that activities start reaches no
        // real server.
        Utils.configUrl = "http://127.0.0.1:1/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The prepared ads are static; without this call, a test would inherit the previous test's
        // ads.
        new AdManager(activity, activity.getApplication()).clearInterstitial();
    }

    private void config(String adsCompany, boolean secondaryActive) {
        // commit writes synchronously, unlike apply, so the next initAds already sees these keys.
        activity.getSharedPreferences("Prefs", 0).edit().putString("ADS_COMPANY", adsCompany).putString("APP_KEY", "app")
                .putString("ADS_KEY", "zone").putBoolean("IS_SECONDARY_ACTIVE", secondaryActive)
                .putString("SECONDARY_APP_KEY", "app2").putString("SECONDARY_ADS_KEY", "placement").commit();
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message texts for one tag, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void tapsellAdPreparedByOneSaveIsShownAfterTheNext() throws Exception {
        config("TAPSELL", true);
        storage.newFile("a.jpg");
        Intent intent = new Intent().putExtra("path", storage.getRoot() + "/a.jpg");
        ShowContentActivity content = Robolectric.buildActivity(ShowContentActivity.class, intent).setup().get();

        // The first save finds nothing prepared, then prepares a Tapsell ad for zone "zone".
        content.findViewById(R.id.save).performClick();
        assertEquals("no ad to show in zone zone", logs("Tapsell").get(0));
        content.findViewById(R.id.save).performClick();
        // Index 3 comes after the lines logged by the first save; here the second save shows the
        // ad the first one prepared.
        assertTrue(logs("Tapsell").get(3).startsWith("showing ad "));
    }

    @Test
    public void admobWithoutLoadedAdFallsBackToSecondaryUnlessInactive() {
        config("ADMOB", true);
        // The AdMob interstitial never loads here, so both calls fall back to Adivery, and the
        // second call shows the Adivery ad that the first one prepared.
        Utils.showInterstitialAd(activity);
        Utils.showInterstitialAd(activity);
        assertEquals("showing ad in placement placement", logs("Adivery").get(2));

        // Clearing the statics and the log starts the inactive case from nothing.
        new AdManager(activity, activity.getApplication()).clearInterstitial();
        ShadowLog.reset();
        config("ADMOB", false);
        Utils.showInterstitialAd(activity);
        Utils.showInterstitialAd(activity);
        // With IS_SECONDARY_ACTIVE false, Adivery is neither configured nor shown.
        assertTrue(logs("Adivery").isEmpty());
    }

    @Test
    public void templateViewShowsNativeAd() {
        // An ad of the network hands the view its wrapped engine; this one wraps none.
        UnifiedNativeAd ad = mock(UnifiedNativeAd.class, invocation -> invocation.getMethod().getReturnType() == Object.class
                ? ObjectWrapper.wrap(null) : RETURNS_DEFAULTS.answer(invocation));
        when(ad.getHeadline()).thenReturn("Headline");
        when(ad.getBody()).thenReturn("Body");
        when(ad.getCallToAction()).thenReturn("Install");
        // MainActivity's layout contains the TemplateView with id native_add_view; its child 0 is
        // the inflated ad view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TemplateView templateView = main.findViewById(R.id.native_add_view);
        templateView.setNativeAd(ad);

        // Button extends TextView, so the call to action is collected after the headline and body,
        // in layout order.
        assertEquals("[Headline, Body, Install]", RunApp.texts(templateView.getChildAt(0)).toString());
    }
}
