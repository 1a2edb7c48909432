/*
 * Static helpers for a main config fetch, localization and fonts, rating, update prompts and ads.
 * languagePrefix selects the Persian string variants and the font, and store selects the config
 * endpoint, the version field, the update target and the rating target. fetchConfig writes the ad
 * settings into the "Prefs" SharedPreferences, and showInterstitialAd reads them back from there.
 * The dialogs and the helpers that open intents need a live Activity.
 */
package obbevel.hossin.whatsappdownloader.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import obbevel.hossin.whatsappdownloader.R;
import obbevel.hossin.whatsappdownloader.fetch.Data;
import obbevel.hossin.whatsappdownloader.fetch.WhatsappResponse;
import obbevel.hossin.whatsappdownloader.fetch.dataService;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utils {
    /**
     * Only "fa_" and "en_" are compared anywhere; any other value gives the base strings and the
     * bundled font.
     */
    public static String languagePrefix = "en_";

    /**
     * Compared with "GOOGLE_PLAY"; every other value takes the alternative-store branch.
     */
    public static String store = "GOOGLE_PLAY";

    /**
     * Retrofit base URL; Retrofit requires it to end with "/".
     */
    public static String configUrl = "https://api.example/whatsapp/";

    /**
     * If the target store app is missing, startActivity throws and a toast reports it instead.
     */
    private static void openBazaar(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id=" + "com.example.whatsappdownloader"));
            intent.setPackage("com.farsitel.bazaar");
            activity.startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(activity, "cafebazaar not installed", Toast.LENGTH_SHORT).show();
        }
    }

    // check notification open action
    public static void openNotificationAction(Activity activity, Bundle data) {
        // Each of the three checks is independent. A missing "action" makes getString return null,
        // and the equals call throws into the silent catch, as does a null Bundle.
        try {
            if (data.getString("action").equals("rate"))
                rateApp(activity);

            if (data.getString("action").equals("link"))
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url"))));

            if (data.getString("action").equals("market")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url")));
                intent.setPackage(data.getString("market"));
                activity.startActivity(intent);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A null config or any other exception is swallowed, so a bad response just skips the prompt.
     */
    private static void checkForUpdate(Activity activity, WhatsappResponse configData, String store) {
        try {

            // Each store publishes its own version code, and the code compares it with the fixed
            // threshold 43. For example, 44 triggers the dialog and 43 does not.
            if (store.equals("GOOGLE_PLAY")) {
                int versionCode = configData.getAPP_VERSION_CODE_GOOGLE_PLAY();
                if (versionCode > 43)
                    showUpdateDialog(activity, store);
            } else {
                int versionCode = configData.getAPP_VERSION_CODE();
                if (versionCode > 43)
                    showUpdateDialog(activity, store);
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * Copies in 1024-byte chunks. FileOutputStream truncates an existing destination.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream In = new FileInputStream(sourceFile);
        // The nested finally blocks close the output even if a write throws, and close the input
        // even if opening the output fails.
        try {
            OutputStream Out = new FileOutputStream(destFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = In.read(buf)) > 0) {
                    Out.write(buf, 0, len);
                }
            } finally {
                Out.close();
            }
        } finally {
            In.close();
        }
    }

    /**
     * The dialog has three fixed actions: rate the app, open the channel link and open the
     * Instagram page. The title and HTML message vary by call, and hasImage controls the header
     * image.
     */
    public static void showInfoDialog(final Activity activity, String title, String msg, boolean hasImage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RateDialog);
        // The content root is passed only so the inflated layout gets proper layout params;
        // attachToRoot is false.
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView =
                LayoutInflater.from(activity)
                        .inflate(R.layout.info_dialog, viewGroup, false);

        ImageView imageView = dialogView.findViewById(R.id.img_info);
        TextView txtTitle = dialogView.findViewById(R.id.txt_info_title);
        TextView txtMsg = dialogView.findViewById(R.id.txt_info_msg);
        Button positiveBtn = dialogView.findViewById(R.id.btn_rate_positive);
        Button negativeBtn = dialogView.findViewById(R.id.btn_rate_natural);
        Button neutralBtn = dialogView.findViewById(R.id.btn_rate_neutral);

        applyTypeface(activity, txtTitle);
        applyTypeface(activity, txtMsg);
        applyTypeface(activity, neutralBtn);
        applyTypeface(activity, negativeBtn);
        applyTypeface(activity, positiveBtn);
        positiveBtn.setText(getLocalizedString(activity, R.string.join_telegram_channel));
        negativeBtn.setText(getLocalizedString(activity, R.string.rate_dialog_rate));
        neutralBtn.setText(getLocalizedString(activity, R.string.follow_us_on_instagram));

        txtTitle.setText(title);
        // The flag-taking fromHtml overload exists from API 24, so older devices use the
        // single-argument form.
        txtMsg.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ?
                android.text.Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT)
                :
                android.text.Html.fromHtml(msg));

        if (!hasImage)
            imageView.setVisibility(View.GONE);

        negativeBtn.setOnClickListener(v -> {
            rateApp(activity);
        });

        positiveBtn.setOnClickListener(v -> {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel")));
        });

        neutralBtn.setOnClickListener(v -> {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account/")));
        });

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The value is always sent under the parameter key "value".
     */
    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String name, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * Fetches the remote config at most about once per 1000 seconds on the main looper. A
     * successful response stores the ad settings and LAST_FETCH, and may show the update dialog. A
     * failed call writes nothing, so the next call retries.
     */
    public static void fetchConfig(Activity activity) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        SharedPreferences prefs = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The default is in seconds and so goes through the same conversion as stored legacy
        // values.
        long lastFetch = prefs.getLong("LAST_FETCH", 1607274530);
        long currentTime = System.currentTimeMillis();
        // older values were stored in seconds, convert them to milliseconds
        lastFetch = lastFetch < 1000000000000L ? lastFetch * 1000 : lastFetch;
        long diff = (currentTime - lastFetch);
        // Integer division to seconds: 500,000 ms elapsed gives 500, below 1000, so the method
        // returns without a request.
        if (diff / 1000 < 1000)
            return;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Lenient Gson accepts loosely formed JSON. The callback executor posts to the main
        // looper, so the callback can show toasts and dialogs.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(configUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        dataService service = retrofit.create(dataService.class);

        Call<WhatsappResponse> caller = Utils.store.equals("GOOGLE_PLAY") ? service.GooglePlay() : service.CafeBazaar();

        caller.enqueue(new Callback<WhatsappResponse>() {
            @Override
            public void onResponse(Call<WhatsappResponse> call, Response<WhatsappResponse> response) {
                try {
                    Utils.logEvent(firebaseAnalytics, "getConfig", "true");

                    // On a non-2xx response Retrofit gives a null body, so getData below throws
                    // and the catch shows the message.
                    WhatsappResponse configData = response.body();

                    // The update check runs before the prefs are written, and the prefs are still
                    // saved even when the dialog appears.
                    checkForUpdate(activity, configData, store);

                    Data data = configData.getData();

                    editor.putString("ADS_COMPANY", data.getADS_COMPANY());
                    editor.putString("APP_KEY", data.getAPP_KEY());
                    editor.putString("ADS_KEY", data.getADS_KEY());
                    editor.putString("ADS_KEY_NATIVE", data.getADS_KEY_NATIVE());
                    editor.putInt("SHOW_PERCENT", data.getSHOW_PERCENT());
                    editor.putBoolean("IS_SECONDARY_ACTIVE", data.getIS_SECONDARY_ACTIVE());
                    editor.putString("SECONDARY_APP_KEY", data.getSECONDARY_APP_KEY());
                    editor.putString("SECONDARY_ADS_KEY", data.getSECONDARY_ADS_KEY());
                    // currentTime is the value captured before the request, in milliseconds, so
                    // later reads skip the seconds conversion.
                    editor.putLong("LAST_FETCH", currentTime);


                    // apply writes all the puts together, asynchronously. An exception in any
                    // getter above skips it entirely, so no partial config is saved.
                    editor.apply();

                } catch (Exception e) {
                    logEvent(firebaseAnalytics, "getConfigException", e.getMessage());
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.e("ERRRRRR", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<WhatsappResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Swaps the id for the "fa_"-prefixed string with the same entry name when the prefix is "fa_"
     * and such a string exists; otherwise the id comes back unchanged.
     */
    public static int localizeResourceId(Activity activity, int resourceId, boolean returnZero) {
        // getResourceName returns "package:type/entry", and the part after the slash is the entry
        // name.
        String resourceName = activity.getResources().getResourceName(resourceId).split("\\/")[1];
        if (Utils.languagePrefix.equals("fa_")) {
            int faResID = activity.getResources().getIdentifier(Utils.languagePrefix + resourceName, "string", activity.getPackageName());
            // getIdentifier returns 0 when no resource matches, so the original id is kept.
            if (faResID != 0)
                resourceId = faResID;
        }
        return resourceId;
    }

    /**
     * Resolves the id the same way as localizeResourceId, then formats the string with formatArgs.
     */
    public static String getLocalizedString(Activity activity, int resourceId, Object... formatArgs) {
        String resourceName = activity.getResources().getResourceName(resourceId).split("\\/")[1];
        if (Utils.languagePrefix.equals("fa_")) {
            int faResID = activity.getResources().getIdentifier(Utils.languagePrefix + resourceName, "string", activity.getPackageName());
            if (faResID != 0)
                resourceId = faResID;
        }
        return activity.getString(resourceId, formatArgs);
    }

    /**
     * The asset is read on every call, but it is returned only when languagePrefix is not "en_".
     */
    public static Typeface getAppFont(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Vazir_Regular.ttf");
        return Utils.languagePrefix.equals("en_") ? Typeface.SANS_SERIF : typeface;
    }

    /**
     * A missing store app throws from startActivity, and the catch shows a toast.
     */
    private static void openGooglePlay(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.whatsappdownloader"));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "GooglePlay not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces 0 to 14 characters, because nextInt(15) excludes 15. Each character code lies in 32
     * to 127, for example 32 + nextInt(96).
     */
    public static String randomString() {
        Random r = new Random();
        StringBuilder s = new StringBuilder();
        int n = 15;
        int f = r.nextInt(n);
        for (int i = 0; i < f; i++) {
            int l = 32 + (r.nextInt(128 - 32));
            s.append((char) l);
        }
        return s.toString();
    }

    /**
     * With "GOOGLE_PLAY" it tries the web listing URL and, if no activity handles it, falls back
     * to the market scheme. That fallback is not caught. Other stores get an ACTION_EDIT intent
     * pinned to that store's package, with a localized toast if it fails.
     */
    public static void rateApp(final Activity activity) {
        if (store.equals("GOOGLE_PLAY")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.whatsappdownloader")));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.whatsappdownloader")));
            }
        } else
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(Uri.parse("bazaar://details?id=" + "com.example.whatsappdownloader"));
                intent.setPackage("com.farsitel.bazaar");
                activity.startActivity(intent);

            } catch (Exception e) {
                Toast.makeText(activity, Utils.getLocalizedString(activity, R.string.not_install_cafe_bazar), Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Uses the same font rule as getAppFont.
     */
    public static void applyTypeface(Context context, TextView view) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Vazir_Regular.ttf");
        view.setTypeface(Utils.languagePrefix.equals("en_") ? Typeface.SANS_SERIF : typeface);
    }

    /**
     * The appended store link is chosen by languagePrefix, not by store.
     */
    public static String buildShareMessage(Activity activity) {
        String text = Utils.getLocalizedString(activity, R.string.share_message);
        if (Utils.languagePrefix.equals("en_"))
            return text + "https://play.google.com/store/apps/details?id=com.example.whatsappdownloader";
        else
            return text + "https://cafebazaar.ir/app/com.example.whatsappdownloader";
    }

    /**
     * Chooses the ad network from the stored ADS_COMPANY; empty or unknown values show nothing.
     * Most paths then call clearInterstitial and initAds so a fresh ad loads for next time. The
     * exception is an AdMob ad that is not loaded while the secondary network is off: that path
     * returns before reloading.
     */
    public static void showInterstitialAd(Activity activity) {

        SharedPreferences prefs = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Both values come from fetchConfig; before a successful fetch they are empty.
        String adsCompany = prefs.getString("ADS_COMPANY", "");
        String adsKey = prefs.getString("ADS_KEY", "");

        AdManager manager = new AdManager(activity, activity.getApplication());

        try {
            // The stored ADS_KEY goes to showTapsellAd as the zone id, together with the manager's
            // ad id.
            if (adsCompany.equals("TAPSELL")) {
                showTapsellAd(activity, adsKey, manager.getTapsellAdId());
                manager.clearInterstitial();
                manager.initAds();
            }

            if (adsCompany.equals("ADMOB")) {

                InterstitialAd mInterstitialAd = manager.getInterstitialAd();
                // No ad object yet, so the method only starts a load and returns.
                if (mInterstitialAd == null) {
                    manager.clearInterstitial();
                    manager.initAds();
                    return;
                }
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                    // Defaults to true, so before any config is fetched the secondary ad is tried.
                    boolean isSecondaryActive = prefs.getBoolean("IS_SECONDARY_ACTIVE", true);

                    if (!isSecondaryActive) return;

                    manager.getAdiveryAd().show();
                }
                manager.clearInterstitial();
                manager.initAds();
            }

        } catch (Exception e) {
            // Any failure still resets and reloads, so a broken ad does not block later attempts.
            manager.clearInterstitial();
            manager.initAds();
        }
    }

    /**
     * Shows a Tapsell ad in immersive mode with back enabled, logging an open and any error to
     * Analytics. Exceptions from the call are swallowed.
     */
    private static void showTapsellAd(Activity activity, String zoneId, String adId) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        try {
            TapsellShowOptions showOptions = new TapsellShowOptions();
            showOptions.setBackDisabled(false);
            showOptions.setImmersiveMode(true);
            showOptions.setRotationMode(3);

            Tapsell.showAd(activity, zoneId, adId, showOptions, new TapsellAdShowListener() {
                @Override
                public void onOpened() {
                    Utils.logEvent(mFirebaseAnalytics, "onAdOpenedTapsell", "true");
                }

                @Override
                public void onClosed() {
                }

                @Override
                public void onError(String error) {
                    Utils.logEvent(mFirebaseAnalytics, "onAdOpenedTapsellErorr", error);
                }

                @Override
                public void onRewarded(boolean completed) {
                }
            });

        } catch (Exception ignore) {
        }

    }

    /**
     * The dialog cannot be dismissed by back or outside touch, and both buttons finish the
     * activity. The user either goes to the store or leaves the screen.
     */
    private static void showUpdateDialog(final Activity activity, String store) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getLocalizedString(activity, R.string.update_available));
        builder.setMessage(getLocalizedString(activity, R.string.update_available_msg));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setCancelable(false);
        builder.setNegativeButton(getLocalizedString(activity, R.string.close), (dialog, which) -> {
            dialog.cancel();
            activity.finish();
        });
        // Chooses the store by the store parameter; fetchConfig passes the global store value.
        builder.setPositiveButton(getLocalizedString(activity, R.string.go_to_market), (dialog, which) -> {
            if (store.equals("GOOGLE_PLAY"))
                openGooglePlay(activity);
            else
                openBazaar(activity);
            activity.finish();
        });
        builder.show();
    }
}
