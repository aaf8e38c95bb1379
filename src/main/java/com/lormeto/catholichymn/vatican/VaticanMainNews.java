/*
 * Shows one news story passed in as intent extras (image, topic, description, date and link), and
 * lets the user read the full story in a custom tab or share its link. onCreate fills the views,
 * loads a bottom banner ad and creates an interstitial whose close handler opens the custom tab.
 * Read More shows the interstitial when it has loaded and otherwise opens the tab directly. A long
 * press on the description fades out the share button after a delay, and the options menu offers
 * share, about and store-update actions.
 */
package com.lormeto.catholichymn.vatican;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lormeto.catholichymn.About;
import com.lormeto.catholichymn.R;
import com.squareup.picasso.Picasso;

public class VaticanMainNews extends AppCompatActivity {

    TextView newsTopic;
    TextView descriptionView;
    TextView dateView;
    ImageView newsImage;
    String topic;
    String imageLink;
    String description;
    String date;
    Button readMoreButton;
    /**
     * Both newsDes and descriptionView are found from R.id.newsDescription, so they refer to the
     * same view.
     */
    private TextView newsDes;
    private FloatingActionButton mFloatingActionButton;
    private ConstraintLayout mConstraintLayout;
    /**
     * Made on every onCreate, so each instance of this screen owns its own ad.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Reads the link extra at call time and opens it in a custom tab with the default share item,
     * the app's colors and slide animations. Both the ad's close handler and Read More (when no ad
     * is loaded) call it.
     */
    private void openCustomChromeTab() {
        // Get the URL text
        String url = getIntent().getStringExtra(VaticanActivity.EXTRA_WEB_LINK);

        // Build and initialize custom tabs intent builder
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // Add share action to menu
        builder.addDefaultShareMenuItem();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // Configure animations
        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        CustomTabsIntent customTabsIntent = builder.build();
        CustomTabActivityHelper.openCustomTab(this, customTabsIntent, Uri.parse(url),
                new WebviewFallback());

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_news);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner request is sent here, but the banner view is made visible in the
        // interstitial's onAdLoaded below.
        mAdView.loadAd(adRequest);

        mConstraintLayout = findViewById(R.id.mainLay);
        mFloatingActionButton = findViewById(R.id.fab);

        newsDes = findViewById(R.id.newsDescription);
        newsTopic = findViewById(R.id.newsTopic);
        newsImage = findViewById(R.id.newsImage);


        imageLink = getIntent().getStringExtra(VaticanActivity.EXTRA_IMG_LINK);
        // Loads the image scaled to 320 by 250, with vlogo shown until it arrives.
        Picasso
                .get()
                .load(imageLink)
                .placeholder(R.drawable.vlogo)
                .resize(320, 250)
                .into(newsImage);

        descriptionView =findViewById(R.id.newsDescription);
        dateView = findViewById(R.id.tvDate);


        topic = getIntent().getStringExtra(VaticanActivity.EXTRA_TOPIC);
        newsTopic.setText(topic);

        description = getIntent().getStringExtra(VaticanActivity.EXTRA_DES);
        descriptionView.setText(description);

        date = getIntent().getStringExtra(VaticanActivity.EXTRA_DATE);
        // String concatenation turns a missing extra into the text "Date: null".
        dateView.setText("Date: " + date);



//      feature to  make the floating button disappear
        descriptionView.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning false leaves the long press unconsumed.
            public boolean onLongClick(View view) {


                try {

                    // Fades from opaque to transparent over 400 ms after a 5000 ms wait. The
                    // listener shows the button when the fade starts and sets it INVISIBLE when it
                    // ends, so the button stays hidden afterwards.
                    final AlphaAnimation btnAnim = new AlphaAnimation(1.0f, 0.0f);
                    btnAnim.setStartOffset(5000);
                    btnAnim.setDuration(400);
                    btnAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation anim) {
                            mFloatingActionButton.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(final Animation anim) {
                            mFloatingActionButton.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(final Animation anim) {

                        }
                    });
                    mFloatingActionButton.setAnimation(btnAnim);
                } catch (Exception e) {
                    // If building or attaching the fade throws, the button is hidden at once
                    // instead.
                    findViewById(R.id.fab).setVisibility(View.INVISIBLE);
                }

                return false;
            }
        });

        // Shares the link extra as plain text, below the app and section names; a failure shows a
        // toast and is logged.
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    final Intent intent = new Intent();
                    final String webLink = getIntent().getStringExtra(VaticanActivity.EXTRA_WEB_LINK);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, "Catholic Hymn App" + "\n" + "Vatican News" + "\n\n" + webLink);
                            startActivity(Intent.createChooser(intent, "Share this story via"));
                }
                catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Could not perform action- Please report issue", Toast.LENGTH_LONG).show();
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }

            }
        });

        // Load the InterstitialAd
        mInterstitialAd = new InterstitialAd(this);

        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId (getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {


        // Opens the story once the interstitial is dismissed, so Read More reaches the tab whether
        // or not an ad shows.
        public void onAdClosed()
        {
                    openCustomChromeTab();

        }
        @Override
        public void onAdOpened () {
                    super.onAdOpened();
        }
        public void onAdLoaded () {
                    super.onAdLoaded();
                    //  make banner at the bottom visible
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        public void onAdLeftApplication () {
                    super.onAdLeftApplication();
        }
        @Override
        public void onAdFailedToLoad ( int i){
                    super.onAdFailedToLoad(i);
        }
        });

        readMoreButton = findViewById(R.id.readMore);
        readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){

                    // Until the load finishes, isLoaded() is false and the tab opens directly.
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                    else
                    {
                        openCustomChromeTab();
                    }
                }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu_overflow_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.item_share)
        {
            try
            {
                // Uses the same link extra as the floating button, but with only the app name
                // above it.
                final String webLink = getIntent().getStringExtra(VaticanActivity.EXTRA_WEB_LINK);
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Catholic Hymn App" + "\n\n"+ webLink);
                startActivity(Intent.createChooser(intent, "Share this story via"));
            }
            catch (Exception e)
            {
                Toast.makeText(this, "Could not perform action- Please report issue", Toast.LENGTH_LONG).show();
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        if (id == R.id.action_about)
        {
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
        }
        // Same store-link choice as in VaticanActivity: the market scheme when the store package
        // is found, the web link otherwise.
        if (id == R.id.action_update)
        {
            final String appPackageName = "com.lormeto.catholichymn";
            String storeLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
            try {
                getPackageManager().getPackageInfo("com.android.vending", 0);
                storeLink = "market://details?id=" + appPackageName;
            } catch (Exception e) {
                // Play Store not installed, keep the web link
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        }

        // Every item, handled or not, falls through to super's result.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause(){
        super.onPause();

    }

    @Override
    protected void onResume(){
        super.onResume();
    }

}
