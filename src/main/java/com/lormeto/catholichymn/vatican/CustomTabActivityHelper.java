package com.lormeto.catholichymn.vatican;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a link in a browser that offers custom tabs, or hands it to a fallback when none does.
 */
public class CustomTabActivityHelper {

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * Opens the uri when no browser offers custom tabs.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
