/*
 * Shows a grid of status media files for one tab picked by the "data_type" argument, or a help
 * screen with share and info buttons when that argument is "help". onCreate reads the argument,
 * onCreateView picks the folder list and badge index, and populateList loads the items, toggles
 * the empty message, installs a 3-column adapter and requests a native ad. loadStatusItems merges
 * the folder listings and sets a badge on the activity's bottom navigation. onResume lists the
 * last folder read again, compares it with the stored listing and reloads on any difference, so
 * the fields currentDir, currentFiles, pathList and selectedTab tie these steps together.
 */
package obbevel.hossin.whatsappdownloader.f;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import obbevel.hossin.whatsappdownloader.R;
import obbevel.hossin.whatsappdownloader.Utils.StatusAdapter;
import obbevel.hossin.whatsappdownloader.Utils.StatusItem;
import obbevel.hossin.whatsappdownloader.Utils.Utils;
import obbevel.hossin.whatsappdownloader.admob.TemplateView;

import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.gauravk.bubblenavigation.BubbleToggleView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ornach.nobobutton.NoboButton;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StatusListFragment extends Fragment {
    /**
     * Status folders under the external storage root; the "whatsApp" tab reads this folder and
     * whatsAppAndroidPath, in that order.
     */
    private String whatsAppPath = Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses/";
    private String whatsAppBizPath = Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses/";
    private String downloadedPath = Environment.getExternalStorageDirectory() + "/Status Downloader/";
    private String whatsAppAndroidPath = Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/";
    private String whatsAppBizAndroidPath = Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/";

    private Context context;

    /**
     * Set only from the arguments in onCreate; onCreateView calls equals on it, so a fragment
     * created without newInstance fails there.
     */
    private String dataType;
    private File[] currentFiles;
    private File currentDir;

    /**
     * Kept so that onResume can reload the same folders; it stays null for the help tab, where
     * currentDir is also null and onResume returns early.
     */
    private ArrayList<String> pathList;
    private ArrayList<StatusItem> statusItems;

    private RecyclerView recyclerView;

    BubbleNavigationLinearView bubbleNavigation;
    /**
     * Index of the navigation child whose badge gets the item count; 10 marks the downloaded tab,
     * which has no badge.
     */
    int selectedTab = 0;

    private TextView titleView;

    /**
     * Replaced by a new loader on every loadNativeAd call.
     */
    private AdLoader adLoader;

    /**
     * Merges files from every existing folder in list order and skips ".nomedia" entries. Each
     * folder is sorted on its own, so order is kept within a folder only. After the loop,
     * currentDir is the last existing folder in the list and currentFiles is its listing; onResume
     * relies on both.
     */
    private ArrayList<StatusItem> loadStatusItems(ArrayList<String> pathList){
        // A fresh list on each call; the adapter built from the previous list keeps that older
        // list.
        statusItems = new ArrayList<>();

        for(String path : pathList){
            File dir = new File(path);

            if(dir.exists()) {
                currentDir = dir;
                currentFiles = currentDir.listFiles();
                if (currentFiles == null)
                    continue;

                // onResume sorts with the same comparator, so its array comparison sees the same order.
                Arrays.sort(currentFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

                for (File f : currentFiles) {
                    // The check runs on the full path string, so any entry whose name ends in
                    // ".nomedia" is left out.
                    if (!f.toString().endsWith(".nomedia")) {
                        StatusItem statusItem = new StatusItem();
                        statusItem.setPath(f.toString());

                        statusItems.add(statusItem);
                    }
                }
            }
        }

        // Tab 10 (downloaded) has no badge in the navigation bar.
        if(selectedTab != 10) {
            // selectedTab must be a valid child index. With 7 items the badge reads "7". An empty
            // result clears the badge.
            BubbleToggleView bv = (BubbleToggleView) bubbleNavigation.getChildAt(selectedTab);

            String str = statusItems.size() > 0 ? String.valueOf(statusItems.size()) : null;

            bv.setBadgeText(str);
        }

        return statusItems;
    }

    /**
     * Looks the ad view up in the activity layout, not in this fragment's view. Any exception,
     * such as a missing view or a detached fragment, is swallowed and the ad simply stays hidden.
     */
    private void showNativeAd(UnifiedNativeAd unifiedNativeAd){
        try {
            TemplateView templateView = getActivity().findViewById(R.id.native_add_view);
            templateView.setVisibility(View.VISIBLE);

            templateView.setNativeAd(unifiedNativeAd);
        }catch (Exception e){

        }
    }

    /**
     * Reads the app id and ad unit from the "Prefs" store. A missing key yields an empty string,
     * which does not stop the request; only the stored text "null" does.
     */
    private void loadNativeAd(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        String appId = sharedPreferences.getString("APP_KEY", "");
        String nativeAdKey = sharedPreferences.getString("ADS_KEY_NATIVE", "");

        if(nativeAdKey.equals("null"))
            return;

        // Runs again on each call, because populateList calls this method on every reload.
        MobileAds.initialize(getActivity(), appId);

        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), nativeAdKey);

        // Called once an ad has loaded; it hands the ad to showNativeAd for display.
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            showNativeAd(unifiedNativeAd);
        });

        adLoader = builder.build();
        AdRequest adRequest = new AdRequest.Builder().build();

        adLoader.loadAd(adRequest);
    }

    /**
     * The tab value is read back in onCreate; onCreateView handles "help", "whatsApp",
     * "downloaded" and "whatsAppBiz".
     */
    public static StatusListFragment newInstance(String tab){
        StatusListFragment statusListFragment = new StatusListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("data_type", tab);
        statusListFragment.setArguments(bundle);

        return statusListFragment;
    }

    /**
     * Each call builds a new layout manager and a new adapter rather than updating the existing
     * ones.
     */
    private void populateList(ArrayList<String> pathList){
        statusItems = loadStatusItems(pathList);
        // The message shows only while no status is listed.
        if(statusItems.size() > 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        // Build a grid layout of 3 columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // Finally, initialize the adapter.
        StatusAdapter statusAdapter = new StatusAdapter(getActivity(), statusItems);
        recyclerView.setAdapter(statusAdapter);

        // Runs on every populateList call, including reloads triggered from onResume.
        loadNativeAd();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Stored for preference, analytics and string lookups; several of these cast it to
        // Activity.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            dataType = getArguments().getString("data_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_status_list, container, false);
        // Taken from the host activity, so the activity layout must hold this view before
        // loadStatusItems sets badges.
        bubbleNavigation = getActivity().findViewById(R.id.bubbleNavigation);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

        // The help tab inflates a second layout, and the list layout inflated above is dropped.
        if (dataType.equals("help")) {
            view = inflater.inflate(R.layout.newinstalldialog_staic, container, false);
            NoboButton share = view.findViewById(R.id.inst_start);
            NoboButton how = view.findViewById(R.id.eyes1);
            NoboButton fixes = view.findViewById(R.id.eyes2);

            share.setText(Utils.getLocalizedString((Activity) context, R.string.dialog_bt_share));
            how.setText(Utils.getLocalizedString((Activity) context, R.string.dialog_bt_how_to_use));
            fixes.setText(Utils.getLocalizedString((Activity) context, R.string.dialog_bt_fixes));

            // In this branch titleView holds the help text rather than the empty-list message.
            titleView = view.findViewById(R.id.new_links_text);

            Utils.applyTypeface(context, titleView);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareCompat.IntentBuilder shareIntent = ShareCompat.IntentBuilder.from(getActivity());
                    shareIntent.setType("text/plain");
                    shareIntent.setChooserTitle("Share URL");

                    String sharelink = Utils.buildShareMessage(getActivity());
                    shareIntent.setText(sharelink);

                    shareIntent.startChooser();

                    // Records the share with the current language prefix as its value.
                    Utils.logEvent(analytics, "shareAppToFriends", Utils.languagePrefix);
                }
            });

            how.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showInfoDialog(getActivity(), Utils.getLocalizedString(getActivity(), R.string.how_to_use_title), Utils.getLocalizedString(getActivity(), R.string.dialog_bt_how_to_use_text) + "4.5.3_GP", true);
                }
            });

            fixes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showInfoDialog(getActivity(), Utils.getLocalizedString(getActivity(), R.string.solve_problems), Utils.getLocalizedString(getActivity(), R.string.solve_problems_text), false);
                }
            });

            // The two-argument fromHtml with a mode flag exists only from API 24; older devices
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleView.setText(Html.fromHtml(Utils.getLocalizedString((Activity) context, R.string.new_links), Html.FROM_HTML_MODE_COMPACT));
            } else {
                titleView.setText(Html.fromHtml(Utils.getLocalizedString((Activity) context, R.string.new_links)));
            }

        } else {
            // Any exception while building the list is logged and sent to analytics, and the view
            // is still returned in whatever state it reached.
            try {
                // context is normally assigned in onAttach.
                if (context == null)
                    context = getActivity();

                recyclerView = view.findViewById(R.id.recycler_view);

                titleView = view.findViewById(R.id.no_data_message);
                titleView.setText(Utils.getLocalizedString((Activity) context, R.string.no_data_message));
                Utils.applyTypeface(context, titleView);

                if (dataType.equals("help")) {
                    titleView.setText(Utils.getLocalizedString(getActivity(), R.string.new_links));
                } else {
                    pathList = new ArrayList<>();

                    // An unknown value adds no folder and leaves selectedTab at 0, so the list is
                    // empty, the empty message shows and the badge of child 0 is cleared.
                    switch (dataType) {
                        case "whatsApp":
                            pathList.add(whatsAppPath);
                            pathList.add(whatsAppAndroidPath);

                            selectedTab = 0;
                            break;

                        case "downloaded":
                            // Only one folder here, so currentDir ends up as this folder when it
                            // exists.
                            pathList.add(downloadedPath);

                            selectedTab = 10;
                            break;

                        case "whatsAppBiz":
                            pathList.add(whatsAppBizPath);
                            pathList.add(whatsAppBizAndroidPath);

                            selectedTab = 2;
                            break;
                    }

                    populateList(pathList);
                }

                Utils.applyTypeface(context, titleView);
            } catch (Exception e) {
                Log.d("err", e.getMessage());
                Utils.logEvent(analytics, "error", e.getMessage());
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // currentDir is null when no folder existed at load time or on the help tab, so there
            // is nothing to compare.
            if (currentDir == null)
                return;

            // Only the last existing folder is re-listed. A change in an earlier folder does not
            // trigger a reload. A null listing fails in the sort and the reload is skipped.
            File[] dirs = currentDir.listFiles();
            Arrays.sort(dirs, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // Arrays.equals compares File paths element by element, so any new, removed or
            // reordered file triggers a reload. For example, a stored [a, b] becomes [c, a, b]
            // after a newer file c appears, which differs and reloads every folder in pathList.
            if (!Arrays.equals(dirs, currentFiles))
                populateList(pathList);
        }catch (Exception e){

        }
    }
}
