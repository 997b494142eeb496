/*
 * Gathers static helpers for screens: a network check, Play Store rating and sharing, Custom Tab
 * setup and a rating prompt. InitCustomTab stores the tab intent and the helper fragment in static
 * fields. Callers launch with mCustomTabsIntent, and mCustomTabsFallback handles a launch that
 * fails. Its connection callback reads the fragment field when it fires, not when it is
 * registered, so a later InitCustomTab call changes which fragment prefetches.
 */
package com.evnono.flowers.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.evnono.flowers.R;
import com.shurajcodx.appratingdialog.AppRatingDialog;

import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment;

import org.chromium.customtabsclient.CustomTabsActivityHelper;

public class Utils {
    public static CustomTabsIntent mCustomTabsIntent;
    private static CustomTabsHelperFragment mCustomTabsHelperFragment;
    /**
     * Runs when a Custom Tab cannot open. It shows a toast, then tries any app that handles a
     * plain ACTION_VIEW of the URI. If none exists, it shows a second toast and does not throw.
     */
    public static final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback = (activity, uri) -> {
        Toast.makeText(activity, "Custom Tab open failed!", Toast.LENGTH_SHORT).show();

        try {
            // Open in regular browser view
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Not found supporting application!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returns false for a null context and for a missing ConnectivityManager.
     */
    public static boolean isConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // On API 29 and above, only cellular, Wi-Fi or Ethernet transports count. An active
            // network with another transport, or with no capabilities, falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities cap = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (cap != null) {
                    if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    // Older devices use NetworkInfo. Any exception here is swallowed, and the
                    // method then returns false.
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
                } catch (Exception e) {

                }
            }
        }
        return false;
    }

    /**
     * Tries the store app's market scheme first. If starting that activity throws, for example
     * with no store app installed, it opens the web listing for the same package. That second call
     * is not wrapped in a try.
     */
    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Sends a fixed promotional text plus the Play Store link built from this package name, with
     * the app name as subject, through a system chooser.
     */
    public static void shareApp(Context context) {
        String appTitle = context.getResources().getString(R.string.app_name);
        String appLink = "Install this app to watch live Flowers TV channel and your favourite programs\n\n" +
                "Download from play store:\n" +
                "https://play.google.com/store/apps/details?id="
                + context.getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appTitle);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, appLink);
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Must run before mCustomTabsIntent is used, because it builds that field here. The URL is
     * captured for a prefetch hint once the Custom Tabs service connects.
     */
    public static void InitCustomTab(AppCompatActivity activity, String URL) {
        // Binds the helper to the activity, and that binding owns the service connection used by
        // the callback below.
        mCustomTabsHelperFragment = CustomTabsHelperFragment.attachTo(activity);

        // Default color scheme for the custom tab
        CustomTabColorSchemeParams defaultColorSchemeParams = new CustomTabColorSchemeParams.Builder()
                // Set navigation bar color
                .setNavigationBarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                // Set toolbar color
                .setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                // Set secondary toolbar color
                .setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                .build();

        // Stored in a public static field so other code can launch tabs with the same styling.
        mCustomTabsIntent = new CustomTabsIntent.Builder()
                // Allow or deny hiding url bar during scrolling
                .setUrlBarHidingEnabled(true)

                // Set default colors
                .setDefaultColorSchemeParams(defaultColorSchemeParams)

                // Show title
                .setShowTitle(true)

                // Turn off the share action
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)

                .build();

        mCustomTabsHelperFragment.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
            @Override
            public void onCustomTabsConnected() {
                // Hints that this URL will be opened soon, so the browser can warm up and preload
                // it before the user taps.
                mCustomTabsHelperFragment.mayLaunchUrl(Uri.parse(URL), null, null);
            }

            @Override
            public void onCustomTabsDisconnected() {

            }
        });
    }

    /**
     * Builds the dialog on every call and hands it to the library's show logic with a trigger
     * count and a repeat count of 5 each. Whether it actually appears on a given launch is decided
     * by the library.
     */
    public static void initAppRater(Activity activity) {
        new AppRatingDialog.Builder(activity)
                .setTriggerCount(5)
                .setRepeatCount(5)
                .setLayoutBackgroundColor(R.color.colorPrimary)
                .setIconDrawable(true, ContextCompat.getDrawable(activity, R.mipmap.ic_launcher))
                .setTitleText("Your rating matters!")
                .setTitleTextColor(android.R.color.white)
                .setMessageText("Please take a moment to rate us this app and help support to improve more new features")
                .setMessageTextColor(android.R.color.white)
                .setRateButtonBackground(R.color.colorPrimaryDark)
                .build()
                .show();
    }
}
