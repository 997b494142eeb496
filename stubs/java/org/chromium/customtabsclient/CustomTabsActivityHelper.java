// Stand-in for the Custom Tabs client helper (not served): hands on to androidx.browser. It binds
// the Custom Tabs service of a provider app when one exists, reports connect and disconnect, warms
// up URLs through the session, and opens a Custom Tab or the fallback.
package org.chromium.customtabsclient;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

public class CustomTabsActivityHelper {
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;
    private ConnectionCallback connectionCallback;

    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public interface CustomTabsFallback {
        void openUri(Activity activity, Uri uri);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent intent, Uri uri, CustomTabsFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) fallback.openUri(activity, uri);
        } else {
            intent.intent.setPackage(packageName);
            intent.launchUrl(activity, uri);
        }
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void bindCustomTabsService(Activity activity) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (connection != null || packageName == null) return;
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0L);
                session = client.newSession(null);
                if (connectionCallback != null) connectionCallback.onCustomTabsConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                session = null;
                if (connectionCallback != null) connectionCallback.onCustomTabsDisconnected();
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbindCustomTabsService(Activity activity) {
        if (connection == null) return;
        activity.unbindService(connection);
        connection = null;
        session = null;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        return session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }
}
