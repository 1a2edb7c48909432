/*
 * Robolectric tests of the screens, run against a temporary external storage. They cover which
 * folders each tab lists and in what order, the badge and play overlay, reloading on resume,
 * opening and saving a status, the help tab's actions, the notification intent with the permission
 * request, and the Persian strings. setUp also registers MediaProvider at the media store
 * authority, so scans made by a save are recorded where the test can check them.
 */
package obbevel.hossin.whatsappdownloader;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import obbevel.hossin.whatsappdownloader.Utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The media provider that MediaScannerConnection hands each scan to; it records them. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read scans made through the provider instance Robolectric
         * creates; setUp empties it.
         */
        static List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records each call as its method and argument, for example "scan_file" followed by
            // the copy's path.
            scanned.add(method + " " + arg);
            return new Bundle();
        }

        /**
         * Returning true lets the provider be set up; the other operations just return null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        Utils.configUrl = "http://127.0.0.1:1/";
        MediaProvider.scanned.clear();
        // Registers a new provider for each test under MediaStore.AUTHORITY, the authority the
        // scan requests go to.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Locale and languagePrefix are static and outlive the test;
        // persianDeviceGetsPersianStrings changes both.
        Locale.setDefault(Locale.US);
        Utils.languagePrefix = "en_";
    }

    /**
     * Creates an empty file with its parent folders and sets its modification time in
     * milliseconds, which decides grid order; returns the absolute path the grid hands on.
     */
    private String status(String path, long modified) throws IOException {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file.getPath();
    }

    private void start() {
        // setup runs create, start and resume, so the first tab is already listed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private View tab(int index) {
        // The tabs are the navigation bar's children, in TABS order: 0 statuses, 1 saved, 2
        // business, 3 help.
        return ((ViewGroup) activity.findViewById(R.id.bubbleNavigation)).getChildAt(index);
    }

    private void open(int index) {
        tab(index).performClick();
        // The tab's fragment transaction commits on the main looper, so the looper is idled before
        // the new tab is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusesTabListsBothFoldersNewestFirstWithBadge() throws IOException {
        String older = status("WhatsApp/Media/.Statuses/older.jpg", 1000000);
        String newer = status("WhatsApp/Media/.Statuses/newer.mp4", 3000000);
        // .nomedia is left out even though it is the newest file in its folder.
        status("WhatsApp/Media/.Statuses/.nomedia", 4000000);
        // android.png is the newest file of all at 5000000 ms, yet it is listed last because its
        // folder comes second; within the first folder, newer (3000000) comes before older
        // (1000000).
        String android = status("Android/media/com.whatsapp/WhatsApp/Media/.Statuses/android.png", 5000000);
        start();

        assertEquals(Arrays.asList(newer, older, android), RunApp.grid(activity));
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Index 0 is the mp4, so its play overlay shows; index 1 is a jpg, so its overlay is gone.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.play).getVisibility());
        // A holder that showed an image, recycled for the video, shows the overlay and badge again.
        ((RecyclerView.Adapter) grid.getAdapter()).onBindViewHolder(grid.getChildViewHolder(grid.getChildAt(1)), 0);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.badge).getVisibility());
        // The statuses tab's badge counts the three listed files, with .nomedia excluded.
        assertEquals(Arrays.asList("Statuses", "3"), RunApp.texts(tab(0)));
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_message).getVisibility());
    }

    @Test
    public void businessAndSavedTabsListTheirFolders() throws IOException {
        String business = status("WhatsApp Business/Media/.Statuses/a.jpg", 1000000);
        String businessAndroid = status("Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/b.mp4", 1000000);
        String saved = status("Status Downloader/c.jpg", 1000000);
        start();
        // The main status folders are empty, so the first tab shows only the no-data message; the
        // other files sit in folders that only tabs 2 and 1 read.
        assertEquals(Collections.singletonList("No statuses found"), RunApp.texts(activity.findViewById(R.id.container)));

        open(2);
        // Both business folders are listed; with equal times, the main folder's file comes first
        // here.
        assertEquals(Arrays.asList(business, businessAndroid), RunApp.grid(activity));
        assertEquals(Arrays.asList("Business", "2"), RunApp.texts(tab(2)));
        open(1);
        assertEquals(Collections.singletonList(saved), RunApp.grid(activity));
        // The saved tab shows only its label, with no count.
        assertEquals(Collections.singletonList("Saved"), RunApp.texts(tab(1)));
    }

    @Test
    public void resumeReloadsWhenTheLastExistingFolderChanged() throws IOException {
        String first = status("WhatsApp/Media/.Statuses/first.jpg", 1000000);
        start();
        // The file is added while paused, with a later time, so resume has to reread the folder to
        // list it first.
        controller.pause();
        String second = status("WhatsApp/Media/.Statuses/second.jpg", 2000000);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(second, first), RunApp.grid(activity));
    }

    @Test
    public void tapOnThumbnailOpensShowContentActivityWithItsPath() throws IOException {
        String path = status("WhatsApp/Media/.Statuses/a.jpg", 1000000);
        start();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();

        // The tap starts ShowContentActivity with the file's absolute path as the "path" extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("path"));
    }

    private ShowContentActivity show(String path) {
        return Robolectric.buildActivity(ShowContentActivity.class, new Intent().putExtra("path", path)).setup().get();
    }

    @Test
    public void showContentShowsAnImageOrPlaysAVideo() {
        // The image path need not exist; only the view's visibility is checked.
        assertEquals(View.VISIBLE, show("/statuses/a.jpg").findViewById(R.id.image).getVisibility());
        VideoView video = show("/statuses/b.mp4").findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("/statuses/b.mp4", shadowOf(video).getVideoPath());
        // The shadow VideoView reports playing after start, even without a real file.
        assertTrue(video.isPlaying());
    }

    @Test
    public void saveCopiesIntoStatusDownloaderScansAndListsInSavedTab() throws Exception {
        String path = status("WhatsApp/Media/.Statuses/a.jpg", 1000000);
        Files.write(new File(path).toPath(), "image".getBytes());
        show(path).findViewById(R.id.save).performClick();
        // The scan is recorded asynchronously, so the test polls for up to 5 s (50 × 100 ms).
        for (int i = 0; i < 50 && MediaProvider.scanned.isEmpty(); i++)
            Thread.sleep(100);

        File copy = new File(storage.getRoot(), "Status Downloader/a.jpg");
        // The copy holds the source's bytes.
        assertArrayEquals("image".getBytes(), Files.readAllBytes(copy.toPath()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Exactly one scan is made, of the copy rather than the source.
        assertEquals(Collections.singletonList("scan_file " + copy.getPath()), MediaProvider.scanned);
        // A new MainActivity then finds the copy in tab 1, the saved tab.
        start();
        open(1);
        assertEquals(Collections.singletonList(copy.getPath()), RunApp.grid(activity));
    }

    @Test
    public void saveOfAGoneFileShowsTheErrorAndCreatesNothing() {
        // The file was never created, so the copy fails and the toast shows the exception's
        // message, which names the file.
        show(storage.getRoot() + "/gone.jpg").findViewById(R.id.save).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.jpg"));
        // The failed copy leaves nothing under "Status Downloader".
        assertFalse(new File(storage.getRoot(), "Status Downloader/gone.jpg").exists());
    }

    @Test
    public void helpTabSharesAndShowsInfoDialogsWithTheirLinks() {
        start();
        // The help tab has no grid, only its intro text and three buttons.
        open(3);
        assertEquals(Arrays.asList("Share the app, read how to use it, or fix a problem.", "Share app", "How to use", "Fix problems"),
                RunApp.texts(activity.findViewById(R.id.container)));

        // inst_start shares through a chooser whose wrapped intent carries Utils.buildShareMessage
        // as its text.
        activity.findViewById(R.id.inst_start).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Utils.buildShareMessage(activity), share.getStringExtra(Intent.EXTRA_TEXT));

        // The dialog from eyes2 hides img_info, while the one from eyes1 shows it and ends its
        // message with the version name.
        activity.findViewById(R.id.eyes2).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.img_info).getVisibility());
        activity.findViewById(R.id.eyes1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_info).getVisibility());
        assertTrue(RunApp.texts(dialog.findViewById(R.id.txt_info_msg)).get(0).endsWith("Version 4.5.3_GP"));
        // Each of the three dialog buttons starts an intent whose data string is that button's
        // link.
        dialog.findViewById(R.id.btn_rate_positive).performClick();
        assertEquals("https://t.me/example_channel", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btn_rate_natural).performClick();
        assertEquals(UtilsTest.PLAY_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btn_rate_neutral).performClick();
        assertEquals("https://www.instagram.com/example_account/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationExtrasAreHandedOnAndPermissionsAsked() {
        Intent intent = new Intent().putExtra("action", "market").putExtra("url", "market://details?id=x").putExtra("market", "com.android.vending");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // Robolectric returns the latest start first, so the permission request, made last in
        // onCreate, is read before the notification's intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=x", started.getDataString());
        // The notification's intent targets the market package named in the extras.
        assertEquals("com.android.vending", started.getPackage());
    }

    @Test
    public void persianDeviceGetsPersianStrings() {
        // Set before start, because MainActivity reads the locale only in onCreate.
        Locale.setDefault(new Locale("fa"));
        start();

        assertEquals("fa_", Utils.languagePrefix);
        // The Persian no-data message, chosen by the fa_ prefix.
        assertEquals(Collections.singletonList("وضعیتی پیدا نشد"), RunApp.texts(activity.findViewById(R.id.container)));
    }
}
