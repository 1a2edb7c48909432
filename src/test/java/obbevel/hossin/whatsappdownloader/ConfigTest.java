/*
 * Tests of the config fetch that MainActivity starts: which store's endpoint it calls, what it
 * saves into "Prefs", the update dialog shown for a newer version, and that fetching again right
 * away sends no request. A MockWebServer answers one request per test. tearDown restores the
 * static store because it outlives the activity.
 */
package obbevel.hossin.whatsappdownloader;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import obbevel.hossin.whatsappdownloader.Utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final MockWebServer server = new MockWebServer();
    private String path;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Utils.store = "GOOGLE_PLAY";
    }

    /** Serves a config, starts the app, which fetches it, and waits until the answer is handled. */
    private Activity fetch(int googlePlayVersion) throws InterruptedException {
        // APP_VERSION_CODE stays at 40, so for the default store only googlePlayVersion decides
        // whether the update dialog appears.
        server.enqueue(new MockResponse().setBody("{'APP_VERSION_CODE': 40, 'APP_VERSION_CODE_GOOGLE_PLAY': " + googlePlayVersion
                + ", 'data': {'ADS_COMPANY': 'ADMOB', 'APP_KEY': 'app', 'ADS_KEY': 'ads', 'ADS_KEY_NATIVE': 'native', 'SHOW_PERCENT': 30,"
                + " 'IS_SECONDARY_ACTIVE': false, 'SECONDARY_APP_KEY': 'app2', 'SECONDARY_ADS_KEY': 'ads2'}}"));
        // server.url("/") ends with a slash, which the relative endpoint paths need.
        Utils.configUrl = server.url("/").toString();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 5 s for the request; if none arrives, takeRequest returns null and getPath
        // throws NullPointerException.
        path = server.takeRequest(5, TimeUnit.SECONDS).getPath();
        // Idles the main looper until LAST_FETCH is saved, so the answer's handling, including any
        // dialog, has already run.
        RunApp.awaitConfig(activity);
        return activity;
    }

    @Test
    public void fetchStoresServedKeysAndNewerVersionShowsUpdateDialog() throws Exception {
        Activity activity = fetch(44);

        assertEquals("/GooglePlay.json", path);
        Map<String, ?> prefs = new TreeMap<>(activity.getSharedPreferences("Prefs", 0).getAll());
        // LAST_FETCH holds the save time in milliseconds; it is removed so the rest of the map can
        // be compared as text.
        assertTrue(System.currentTimeMillis() - (Long) prefs.remove("LAST_FETCH") < 60000);
        // TreeMap sorts the keys, which keeps the toString order stable.
        assertEquals("{ADS_COMPANY=ADMOB, ADS_KEY=ads, ADS_KEY_NATIVE=native, APP_KEY=app, IS_SECONDARY_ACTIVE=false,"
                + " SECONDARY_ADS_KEY=ads2, SECONDARY_APP_KEY=app2, SHOW_PERCENT=30}", prefs.toString());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping the negative button finishes the activity once the main looper runs the click.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentVersionShowsNoDialogAndFetchWaits1000Seconds() throws Exception {
        // Serving 43 shows no dialog, while serving 44 does.
        Activity activity = fetch(43);
        assertNull(ShadowDialog.getLatestDialog());

        // A second fetch made right after the first sends no request within the second that the
        // test waits.
        Utils.fetchConfig(activity);
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void otherStoreRequestsCafeBazaarConfig() throws Exception {
        // Utils.store picks the endpoint; tearDown restores the default.
        Utils.store = "CAFE_BAZAAR";
        fetch(43);
        assertEquals("/CafeBazaar.json", path);
    }
}
