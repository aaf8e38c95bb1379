/*
 * Lists news entries stored under the database node named by VATICAN_NEWS, one card per entry, and
 * opens a story either in VaticanMainNews or in a custom tab. onStart builds a fresh
 * FirebaseRecyclerAdapter and a fresh interstitial ad, and onStop cleans the adapter up, so the
 * list listens to the database only between those two calls. Card taps read the static
 * mInterstitialAd at tap time: a loaded ad is shown and its close handler opens the card's link,
 * otherwise the story's fields go as intent extras to VaticanMainNews. onResume and onPause add
 * and remove the activity as a NetworkStateReceiver listener, and each reported connection change
 * becomes a toast.
 */
package com.lormeto.catholichymn.vatican;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lormeto.catholichymn.About;
import com.lormeto.catholichymn.NetworkStateReceiver;
import com.lormeto.catholichymn.R;
import com.lormeto.catholichymn.model.Blog;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class VaticanActivity extends AppCompatActivity implements NetworkStateReceiver.OnConnectionStateChangedListener {

    /**
     * Child key under the database root that the adapter built in onStart reads its entries from.
     */
    public static final String VATICAN_NEWS = "vaticannews";
    /**
     * Intent extra keys that feedExtras writes and VaticanMainNews reads back; both sides use
     * these constants, so changing a value keeps them matched.
     */
    public static final String EXTRA_DATE = "com.lormeto.catholichymn.DATE";
    public static final String EXTRA_WEB_LINK = "com.lormeto.catholichymn.WEBLINK";
    public static final String EXTRA_TOPIC = "com.lormeto.catholichymn.TOPIC";
    /**
     * Carries the entry's description, since feedExtras puts model.getDescription() under it,
     * whatever the key's text says.
     */
    public static final String EXTRA_DES = "com.lormeto.catholichymn.TITLE";
    public static final String EXTRA_IMG_LINK = "com.lormeto.catholichymn.IMGLINK";
    private static final String TAG = "VaticanActivity";
    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * Assigned in onResume and used for toasts and for the custom tab's colors and animations; it
     * is null until the first onResume.
     */
    private Context context;
    private String mExceptionMsg;
    /**
     * Written only by onConnectionStateChanged, so it stays false until the receiver reports a
     * connection.
     */
    private boolean isNetworkAvailable = false;
    /**
     * Static so the static BlogViewHolder can reach it. Every onStart replaces it and onDestroy
     * clears it, and click listeners read the field at click time, so they act on the newest ad.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * Shows the connected message as a long toast; onConnectionStateChanged calls it on each
     * report of a connection.
     */
    private void hideNetworkErrorBanner(String tag) {
        Toast.makeText(context, getResources().getString(R.string.connected_to_internet),
                Toast.LENGTH_LONG).show();
    }

    private void showNetworkErrorBanner(String tag) {
        Toast.makeText(context,
                getResources().getString(R.string.not_connected_to_internet), Toast.LENGTH_LONG).show();
    }

    //WE STORE THE STATE OF THE NETWORK HERE
    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    /**
     * Called by NetworkStateReceiver only while this activity is registered, between onResume and
     * onPause. It records the state and shows one toast per report; any exception is logged rather
     * than thrown.
     */
    @Override
    public void onConnectionStateChanged(final boolean connected) {

        try {
            if (connected) {
                isNetworkAvailable = true;
                hideNetworkErrorBanner(TAG);
            } else {
                isNetworkAvailable = false;
                showNetworkErrorBanner(TAG);
            }
        } catch (Exception e) {
            // The log text is a stack frame's method name joined directly to the exception
            // message, with no separator between them.
            mExceptionMsg = Thread.currentThread().getStackTrace()[2].getMethodName() + e.getMessage();
            Timber.tag(TAG).d(mExceptionMsg);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vativan_recycler); //Vatican News Recycler

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview); //Main Recycler Layout
        // Tells the RecyclerView its own size does not depend on the adapter's contents, so item
        // changes need not resize the list itself.
        recyclerView.setHasFixedSize(true);

        // Created here but attached in onStart, right after each new adapter is set.
        mLinearLayoutManager = new LinearLayoutManager(this);

        // Initialising the AdMob SDK
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu_overflow_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share text with the store link; only the share item uses it.
        String shareBody = "This app is awesome, give it a try today and thank me later! " + "https://play.google.com/store/apps/details?id=com.lormeto.catholichymn";

        int id = item.getItemId();

        // The three item checks are separate ifs, and every path ends by returning super's result
        // rather than true.
        if (id == R.id.item_share) {

            try {
                Intent myIntent = new Intent();
                myIntent.setAction(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share via"));

            } catch (Exception e) {
                Toast.makeText(this, "Could not perform action- Please report issue", Toast.LENGTH_LONG).show();
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        // Starts from the web link and switches to the market scheme only when getPackageInfo
        // finds the store package; when the package is absent it throws, and the catch keeps the
        // web link.
        if (id == R.id.action_update) {
            final String appPackageName = "com.lormeto.catholichymn"; // getPackageName() from Context or Activity object
            String storeLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
            try {
                getPackageManager().getPackageInfo("com.android.vending", 0);
                storeLink = "market://details?id=" + appPackageName;
            } catch (Exception e) {
                // Play Store not installed, keep the web link
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
            // NEW_TASK with NEW_DOCUMENT opens the store page as a task of its own, apart from
            // this activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        }

        if (id == R.id.action_about) {
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Pairs with onResume, so connection toasts appear only while the activity is in the
            // foreground.
            NetworkStateReceiver.getInstance().removeConnectionStateChangedListener(this);
        } catch (Exception e) {
            mExceptionMsg = Thread.currentThread().getStackTrace()[2].getMethodName() + e.getMessage();
            Timber.tag(TAG).d(mExceptionMsg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // context is set here, before any card tap can use it, and always refers to this
            // activity.
            context = this;
            Timber.tag(TAG).d(Thread.currentThread().getStackTrace()[2].getMethodName());

            NetworkStateReceiver.getInstance().addConnectionStateChangedListener(this);

        } catch (Exception e) {
            mExceptionMsg = Thread.currentThread().getStackTrace()[2].getMethodName() + e.getMessage();
            Timber.tag(TAG).d(mExceptionMsg);
        }
    }

    private DatabaseReference mDatabaseReference;
    private LinearLayoutManager mLinearLayoutManager; //Layout manager used by the recyclerview
    private FirebaseRecyclerAdapter<Blog, VaticanActivity.BlogViewHolder> mFirebaseAdapter;

    @Override
    public void onStart() {
        super.onStart();

        // Root reference; the adapter below queries its VATICAN_NEWS child.
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        // A new adapter is built on every onStart and cleaned up in onStop. It takes the model
        // class, the item layout, the holder class and the query node.
        mFirebaseAdapter = new FirebaseRecyclerAdapter<Blog, BlogViewHolder>(
                Blog.class,
                R.layout.vatican_items3,
                VaticanActivity.BlogViewHolder.class,
                mDatabaseReference.child(VATICAN_NEWS)) {

            // Called for each bound position: it resets the expanded state, fills the texts and
            // image, and sets the cover tap. The tap listener and feedExtras capture this call's
            // model and viewHolder, so a recycled holder gets new ones on its next bind.
            @Override
            protected void populateViewHolder(final BlogViewHolder viewHolder, final Blog model, final int position) {

                viewHolder.dateText.setText(model.getDate());
                viewHolder.titleText.setText(model.getTitle());
                viewHolder.descriptionText.setText(model.getDescription());
                viewHolder.linkText.setText(model.getLink());
                // These lines reset every bind to 3 lines with an ellipsis and hide the url button
                // and minimize icon. Holders are recycled, and a root tap expands the card.
                viewHolder.descriptionText.setMaxLines(3);
                viewHolder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.urlButton.setVisibility(View.GONE);
                viewHolder.minimizeView.setVisibility(View.GONE);



                // Loads the entry's image scaled to 200 by 200 pixels, showing the vlogo drawable
                // until it arrives.
                Picasso
                        .get()
                        .load(model.getImage())
                        .placeholder(R.drawable.vlogo)
                        .resize(200, 200)
                        .into(viewHolder.imageView);

                // Only a tap on the cover opens the story; a tap elsewhere on the root just
                // expands the card.
                viewHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taken from linkText, which this bind set to model.getLink().
                        final String url = viewHolder.linkText.getText().toString();

                        // Reads the static field at tap time. When the ad has loaded it is shown
                        // and VaticanMainNews is not opened; when it has not, the extras go to
                        // VaticanMainNews at once.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            feedExtras();
                        }

//                          When the ads is closed we then perform th action we want to perform
                        mInterstitialAd.setAdListener(new AdListener() {

                            // Installed right after show() returns, which is before the ad can be
                            // dismissed, so this handler is the one in place on close. It replaces
                            // any listener a holder constructor set and opens this card's url in a
                            // custom tab.
                            public void onAdClosed() {

                                // build custom tabs intent
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                                builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
                                builder.setExitAnimations(context, android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);

                                CustomTabsIntent customTabsIntent = builder.build();
                                // The cast works because context is the activity assigned in
                                // onResume; WebviewFallback is passed as the fallback for the url.
                                CustomTabActivityHelper.openCustomTab((Activity) context, customTabsIntent, Uri.parse(url),
                                        new WebviewFallback());

                            }


                            // The remaining overrides only defer to AdListener.
                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }

                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }

                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                            }
                        });
                    }

                    // Puts the date, title, description, link and image of this bind's model under
                    // the class constants. The intent is built with the application context, but
                    // it is started from the activity.
                    private void feedExtras() {
                        final Intent intent = new Intent(VaticanActivity.this.getApplicationContext(), VaticanMainNews.class);
                        intent.putExtra(EXTRA_DATE, model.getDate());
                        intent.putExtra(EXTRA_TOPIC, model.getTitle());
                        intent.putExtra(EXTRA_DES, model.getDescription());
                        intent.putExtra(EXTRA_WEB_LINK, model.getLink());
                        intent.putExtra(EXTRA_IMG_LINK, model.getImage());
                        startActivity(intent);
                    }
                });
            }
        };
        // A new adapter replaces the one from the previous onStart, and the same layout manager is
        // reattached.
        recyclerView.setAdapter(mFirebaseAdapter);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        // Load the InterstitialAd
        mInterstitialAd = new InterstitialAd(this);
        Log.d(TAG, "onStartMethod InterstitialAd triggered");

        mInterstitialAd.setAdUnitId ("ca-app-pub-0000000000000000/0000000000");


        // The load is asynchronous; until it finishes, isLoaded() is false and cover taps go
        // straight to VaticanMainNews.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the database listener of the adapter that onStart built.
        mFirebaseAdapter.cleanup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets go of the ad and its listeners, which hold this activity; onStart makes a new one.
        mInterstitialAd = null;
    }

    /**
     * Holds the views of one vatican_items3 card. FirebaseRecyclerAdapter builds it from the class
     * passed in onStart, which is why it is a public static class with a public View constructor,
     * and it reaches the ad only through the static field.
     */
    public static class BlogViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        View rootView;

        TextView dateText;
        TextView titleText;
        TextView descriptionText;
        TextView linkText;
        ImageView imageView;
        ImageView minimizeView;
        Button urlButton;
        CardView coverLayout;


        public BlogViewHolder(View v) {

            super(v);

            rootView = v;

            // The view's context, which the ad listener below casts to Activity for the custom
            // tab.
            context = v.getContext();

            dateText = v.findViewById(R.id.textDate);
            titleText = v.findViewById(R.id.title);
            descriptionText = v.findViewById(R.id.description);
            linkText = v.findViewById(R.id.link);
            imageView = v.findViewById(R.id.image);
            minimizeView = v.findViewById(R.id.minimize);
            urlButton = v.findViewById(R.id.urlBtn);
            coverLayout = v.findViewById(R.id.layoutCover);

            // Each new holder sets a listener on the current static ad. An ad keeps one listener,
            // so the most recent holder's, or the one a cover tap sets, is the one that runs. On
            // close it opens whatever this holder's linkText shows at that moment.
            mInterstitialAd.setAdListener(new AdListener() {

                public void onAdClosed() {

                    String url = linkText.getText().toString();

                    // build custom tabs intent
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
                    builder.setExitAnimations(context, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);

                    CustomTabsIntent customTabsIntent = builder.build();
                    CustomTabActivityHelper.openCustomTab((Activity) context, customTabsIntent, Uri.parse(url),
                            new WebviewFallback());

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });

            // A root tap expands the description to 7 lines with no ellipsis and shows the url
            // button and the minimize icon. The next bind undoes this.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null ellipsize with seven lines shows up to seven lines in full;
                    // populateViewHolder sets three lines and END again on the next bind.
                    descriptionText.setEllipsize(null);
                    descriptionText.setMaxLines(7);
                    // Looked up through the tapped view, which is the root, so these are the same
                    // views held in urlButton and minimizeView.
                    v.findViewById(R.id.urlBtn).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.minimize).setVisibility(View.VISIBLE);

                }
            });

        }

        /**
         * Loads with a loading placeholder and no resize; populateViewHolder loads its image with
         * Picasso directly instead.
         */
        public void setImage(String imageLink) {

            Picasso.get()
                    .load(imageLink)
                    .placeholder(R.drawable.ic_image_loading)
                    .into(imageView);
        }
    }
}
