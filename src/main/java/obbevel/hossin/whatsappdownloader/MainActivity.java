/*
 * Starts the app: shows the first tab's status list, swaps in a new StatusListFragment whenever a
 * tab is tapped, then starts the config fetch, hands the launch intent's extras to the
 * notification handler and asks for storage permission. The Persian prefix is set before the
 * layout is inflated, so strings localized during creation already use it.
 */
package obbevel.hossin.whatsappdownloader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import obbevel.hossin.whatsappdownloader.Utils.Utils;
import obbevel.hossin.whatsappdownloader.f.StatusListFragment;

import com.gauravk.bubblenavigation.BubbleNavigationLinearView;

import java.util.Locale;

/**
 * The launcher: hosts one StatusListFragment at a time, chosen by the tab tapped in the navigation bar.
 */
public class MainActivity extends AppCompatActivity {
    // The tab values in the order of the navigation bar's children.
    private static final String[] TABS = {"whatsApp", "downloaded", "whatsAppBiz", "help"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a default locale whose language is "fa" changes the prefix; otherwise it keeps its
        // current value.
        if (Locale.getDefault().getLanguage().equals("fa"))
            Utils.languagePrefix = "fa_";

        setContentView(R.layout.activity_main);

        BubbleNavigationLinearView bubbleNavigation = findViewById(R.id.bubbleNavigation);
        // position indexes TABS, so the bar's children must stay in TABS order; a fifth child
        // would throw ArrayIndexOutOfBoundsException.
        bubbleNavigation.setNavigationChangeListener((view, position) -> showTab(TABS[position]));
        // Tapping a tab always builds a new fragment, even for the tab already shown.
        showTab(TABS[0]);

        Utils.fetchConfig(this);
        Utils.openNotificationAction(this, getIntent().getExtras());

        // Only the write permission is checked, but read and write are both requested; this class
        // does not handle request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private void showTab(String tab) {
        // replace removes the previous fragment, so only one list is hosted at a time; commit runs
        // later on the main looper, which is why the tests idle it after a tap.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, StatusListFragment.newInstance(tab))
                .commit();
    }
}
