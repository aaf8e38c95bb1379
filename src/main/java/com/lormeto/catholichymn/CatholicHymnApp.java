package com.lormeto.catholichymn;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.squareup.picasso.Picasso;

/**
 * The app's start: registers the shared NetworkStateReceiver for connectivity broadcasts and gives
 * Picasso its context, which Picasso's own provider would give after a manifest merger.
 */
public class CatholicHymnApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(NetworkStateReceiver.getInstance(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // An earlier application in this process (as under Robolectric) set it already.
        }
    }
}
