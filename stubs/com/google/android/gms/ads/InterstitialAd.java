package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Services ads' InterstitialAd. There is no ad network here, so a load never
 * fills (onAdFailedToLoad with no fill) unless a test's own call to setFillForTests(true) lets it.
 * Events reach the listener later, on the main thread, as they would from the network.
 */
public class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;
    private static boolean fillForTests;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public static void setFillForTests(boolean fill) {
        fillForTests = fill;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean fill = fillForTests;
        mainHandler.post(() -> {
            if (fill) {
                loaded = true;
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }
}
