// Stand-in for the Custom Tabs helper library (not served): a headless fragment that keeps the
// Custom Tabs service bound while its activity is started, through CustomTabsActivityHelper.
package me.zhanghai.android.customtabshelper;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.chromium.customtabsclient.CustomTabsActivityHelper;

import java.util.List;

public class CustomTabsHelperFragment extends Fragment {
    private static final String TAG = "CustomTabsHelperFragment";
    private final CustomTabsActivityHelper helper = new CustomTabsActivityHelper();

    public static CustomTabsHelperFragment attachTo(AppCompatActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        CustomTabsHelperFragment fragment = (CustomTabsHelperFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new CustomTabsHelperFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static void open(Activity activity, CustomTabsIntent intent, Uri uri,
                            CustomTabsActivityHelper.CustomTabsFallback fallback) {
        CustomTabsActivityHelper.openCustomTab(activity, intent, uri, fallback);
    }

    public void setConnectionCallback(CustomTabsActivityHelper.ConnectionCallback connectionCallback) {
        helper.setConnectionCallback(connectionCallback);
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        return helper.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.bindCustomTabsService(requireActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        helper.unbindCustomTabsService(requireActivity());
    }
}
