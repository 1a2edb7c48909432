/*
 * Checks the static helpers in Utils under Robolectric: copying files, random strings, opening a
 * store rating page or a notification action, and picking localized strings and the font from
 * Utils.languagePrefix. Each test builds a fresh Activity and reads back the intents it started
 * through its shadow. Tests that change the static languagePrefix or store rely on tearDown to
 * restore "en_" and "GOOGLE_PLAY".
 */
package obbevel.hossin.whatsappdownloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;

import obbevel.hossin.whatsappdownloader.Utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Expected web rating page, opened when no market app resolves and also by the rate
     * notification action.
     */
    static final String PLAY_PAGE = "https://play.google.com/store/apps/details?id=com.example.whatsappdownloader";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // These are static fields on Utils, so without this reset a test that switches to fa_ or
        // CAFE_BAZAAR would change the results of every later test in the same process.
        Utils.languagePrefix = "en_";
        Utils.store = "GOOGLE_PLAY";
    }

    /**
     * Removes and returns the oldest started intent not yet read, or null when none is left, so
     * each call must match one start in order.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void copyFileCopiesBytesAndEmptyFilesAndThrowsOnMissingSource() throws IOException {
        File source = folder.newFile();
        File copy = new File(folder.getRoot(), "copy");
        // Random binary bytes make the copy carry arbitrary content, not just text.
        byte[] bytes = new byte[3000];
        new Random().nextBytes(bytes);
        Files.write(source.toPath(), bytes);
        Utils.copyFile(source, copy);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // Copying into the existing copy checks that an empty source truncates it rather than
        // leaving the earlier 3000 bytes.
        Files.write(source.toPath(), new byte[0]);
        Utils.copyFile(source, copy);
        assertEquals(0, copy.length());

        File missingCopy = new File(folder.getRoot(), "missing-copy");
        // A missing source must throw IOException and must leave no destination file behind.
        try {
            Utils.copyFile(new File(folder.getRoot(), "missing"), missingCopy);
            fail();
        } catch (IOException expected) {
            assertFalse(missingCopy.exists());
        }
    }

    @Test
    public void randomStringIsShorterThan15WithCodes32To127() {
        // Many draws give repeated chances to hit the length bound and both ends of the character
        // range.
        for (int i = 0; i < 300; i++) {
            String s = Utils.randomString();
            assertTrue(s.length() < 15);
            for (char c : s.toCharArray())
                assertTrue(c >= 32 && c <= 127);
        }
    }

    @Test
    public void rateAppOpensStorePageOrMarketFallback() {
        Utils.rateApp(activity);
        assertEquals(PLAY_PAGE, next().getDataString());

        // From here on, starting an intent that resolves to no activity throws instead of being
        // recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.whatsappdownloader"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // A handler is registered for exactly this market intent, so the next rateApp call opens
        // the market link instead of the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        Utils.rateApp(activity);
        assertEquals(market.getDataString(), next().getDataString());
    }

    @Test
    public void rateAppOnOtherStoreOpensBazaarOrToasts() {
        // With activity checks still off, the Bazaar intent is recorded even though that app is
        // absent.
        Utils.store = "CAFE_BAZAAR";
        Utils.rateApp(activity);
        assertEquals("com.farsitel.bazaar", next().getPackage());

        // Now the start fails for lack of a resolving activity, and rateApp is expected to show a
        // toast instead of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        Utils.rateApp(activity);
        assertEquals("The store app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationActionsRateOrLinkAndNoActionDoesNothing() {
        Bundle data = new Bundle();
        data.putString("action", "rate");
        Utils.openNotificationAction(activity, data);
        assertEquals(PLAY_PAGE, next().getDataString());

        // The same bundle is reused, so putString replaces the action with link.
        data.putString("action", "link");
        data.putString("url", "https://example.org/news");
        Utils.openNotificationAction(activity, data);
        assertEquals("https://example.org/news", next().getDataString());

        // A bundle without an action starts nothing, so next() returns null.
        Utils.openNotificationAction(activity, new Bundle());
        assertNull(next());
    }

    @Test
    public void persianPrefixTakesFaTwinWhereOneExistsAndBundledFont() {
        // With fa_, close resolves to its fa_close twin, app_name keeps its default text, and the
        // font changes from sans-serif to a bundled one.
        Utils.languagePrefix = "fa_";
        assertEquals("بستن", Utils.getLocalizedString(activity, R.string.close));
        assertEquals(R.string.fa_close, Utils.localizeResourceId(activity, R.string.close, false));
        assertEquals("Status Saver", Utils.getLocalizedString(activity, R.string.app_name));
        assertNotEquals(Typeface.SANS_SERIF, Utils.getAppFont(activity));

        // Switching back within the same test shows that the prefix is read on each call and not
        // cached.
        Utils.languagePrefix = "en_";
        assertEquals("Close", Utils.getLocalizedString(activity, R.string.close));
        assertEquals(Typeface.SANS_SERIF, Utils.getAppFont(activity));
    }
}
