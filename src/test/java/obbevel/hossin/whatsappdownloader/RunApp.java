/*
 * Runs the app headless under Robolectric as a JUnit test and prints what a user would see. It
 * points storage and the config URL at the given system properties, starts MainActivity, waits for
 * the config, and prints the prefs and the first screen. With -Dsave, it also opens one grid item,
 * saves it, and prints the result and the saved tab. Its static helpers awaitConfig, grid and
 * texts are also used by the other tests.
 */
package obbevel.hossin.whatsappdownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import obbevel.hossin.whatsappdownloader.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in Robolectric, its host here; not a test. -Dstorage names the folder that is the
 * phone's external storage, -Dconfig the config server's URL, -Dsave=N opens grid item N and saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws InterruptedException {
        // Sends Robolectric's log output, including the ad networks' messages, to standard output.
        ShadowLog.stream = System.out;
        // Without -Dstorage, target/storage under the working directory is used; the path is made
        // absolute so the grid's paths are full paths.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage", "target/storage")).toAbsolutePath());
        // Without -Dconfig, the default port 1 reaches no server, so awaitConfig may wait its full
        // 5 s.
        Utils.configUrl = System.getProperty("config", "http://127.0.0.1:1/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitConfig(activity);
        System.out.println("Prefs: " + activity.getSharedPreferences("Prefs", 0).getAll());
        // These are the first tab's paths, in grid order.
        List<String> paths = show(activity);
        if (System.getProperty("save") != null) {
            // -Dsave=N is a zero-based grid index; an N outside the list throws
            // IndexOutOfBoundsException, and a non-number throws NumberFormatException.
            Intent intent = new Intent(activity, ShowContentActivity.class).putExtra("path", paths.get(Integer.parseInt(System.getProperty("save"))));
            ShowContentActivity content = Robolectric.buildActivity(ShowContentActivity.class, intent).setup().get();
            content.findViewById(R.id.save).performClick();
            // Prints the save's toast, either the saved message or the error, plus an empty grid,
            // since this screen has none.
            show(content);
            ((ViewGroup) activity.findViewById(R.id.bubbleNavigation)).getChildAt(1).performClick();
            // Tab 1 is the saved tab; idling commits its fragment before it is printed.
            shadowOf(Looper.getMainLooper()).idle();
            show(activity);
        }
    }

    /** Runs the main looper until the config that the app fetched is saved, 5 s at most. */
    static void awaitConfig(Activity activity) throws InterruptedException {
        // Polls every 100 ms, at most 50 times, for LAST_FETCH, idling the main looper each round
        // so the answer posted there gets handled; returns quietly when time runs out.
        for (int i = 0; i < 50 && !activity.getSharedPreferences("Prefs", 0).contains("LAST_FETCH"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints the visible texts, the newest dialog's and toast's, and the grid's paths, which it returns. */
    private static List<String> show(Activity activity) {
        // The decor view covers the whole window, so the navigation bar's labels are printed too.
        System.out.println("Screen: " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed; a dismissed one remains the latest
        // dialog.
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        if (ShadowToast.getLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        List<String> paths = grid(activity);
        System.out.println("Grid: " + paths);
        return paths;
    }

    /** Taps each grid item and returns the "path" that each tap hands on. */
    static List<String> grid(Activity activity) {
        List<String> paths = new ArrayList<>();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // A screen without recycler_view, such as help or ShowContentActivity, gives an empty
        // list; only attached children are tapped, so items scrolled out of view are missed.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            // Each tap starts one activity, which is taken back at once, so the next read returns
            // the next tap's intent.
            paths.add(shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        }
        return paths;
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is invisible or gone hides its whole subtree, children's texts included.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // Buttons are included too, since they extend TextView.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
