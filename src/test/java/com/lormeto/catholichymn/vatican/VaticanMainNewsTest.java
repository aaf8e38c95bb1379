/*
 * Robolectric tests open VaticanMainNews with the five extras a card tap sends and check the story
 * text, the read-more path through a custom tab, a WebView fallback or an interstitial first, the
 * share button and its delayed hiding, and the menu. Each test must call open, since tearDown
 * closes the controller field it sets and also resets the static ad fill flag.
 */
package com.lormeto.catholichymn.vatican;

import static com.lormeto.catholichymn.vatican.VaticanActivityTest.BROWSER;
import static com.lormeto.catholichymn.vatican.VaticanActivityTest.drawableRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.InterstitialAd;
import com.lormeto.catholichymn.About;
import com.lormeto.catholichymn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VaticanMainNewsTest {

    /**
     * The same link goes in as the web-link extra and is expected back in the tab, the WebView and
     * the shared text.
     */
    private static final String LINK = "http://localhost/1";
    private ActivityController<VaticanMainNews> controller;

    @After
    public void tearDown() {
        controller.close();
        InterstitialAd.setFillForTests(false);
    }

    /** Opens the story as a card tap does. */
    private VaticanMainNews open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VaticanMainNews.class)
                .putExtra(VaticanActivity.EXTRA_DATE, "1 May")
                .putExtra(VaticanActivity.EXTRA_TOPIC, "First")
                .putExtra(VaticanActivity.EXTRA_DES, "One")
                .putExtra(VaticanActivity.EXTRA_WEB_LINK, LINK)
                .putExtra(VaticanActivity.EXTRA_IMG_LINK, "http://localhost/1.png");
        controller = Robolectric.buildActivity(VaticanMainNews.class, intent).setup();
        return controller.get();
    }

    private static String text(VaticanMainNews activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String sharedText(VaticanMainNews activity) {
        // Consumes the next started activity, checks it is a chooser and returns the text of the
        // send intent inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void showsTheStoryFromItsExtras() {
        VaticanMainNews activity = open();
        assertEquals("First", text(activity, R.id.newsTopic));
        assertEquals("One", text(activity, R.id.newsDescription));
        // The date is shown with a "Date: " prefix.
        assertEquals("Date: 1 May", text(activity, R.id.tvDate));
        // The image extra points at a PNG, yet the view is expected to show vlogo.
        assertEquals(R.drawable.vlogo, drawableRes(activity.findViewById(R.id.newsImage)));
        // With no fill the banner stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void readMoreWithNoAdOpensTheLinkInACustomTab() {
        VaticanActivityTest.installCustomTabsBrowser();
        VaticanMainNews activity = open();
        activity.findViewById(R.id.readMore).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(BROWSER, tab.getPackage());
        assertEquals(LINK, tab.getDataString());
        // The defaults -1 and 0 make a missing extra fail rather than match.
        assertEquals(CustomTabsIntent.SHARE_STATE_ON, tab.getIntExtra(CustomTabsIntent.EXTRA_SHARE_STATE, -1));
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    @Test
    public void readMoreWithNoCustomTabsBrowserShowsThePageInAWebView() {
        // No browser is installed here, so getPackageName finds no package and WebviewFallback
        // opens the link.
        VaticanMainNews activity = open();
        activity.findViewById(R.id.readMore).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewFallback.WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The started intent is replayed into WebViewActivity to check that it loads the intent's
        // data.
        WebviewFallback.WebViewActivity screen = Robolectric.buildActivity(WebviewFallback.WebViewActivity.class, page).setup().get();
        // setContentView puts the WebView as the only child of android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aLoadedInterstitialShowsTheBannerAndReadMoreShowsItBeforeTheLink() {
        VaticanActivityTest.installCustomTabsBrowser();
        InterstitialAd.setFillForTests(true);
        VaticanMainNews activity = open();
        // A loaded interstitial is expected to make the banner visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        activity.findViewById(R.id.readMore).performClick();
        // Nothing starts on the tap itself; the link opens only after the looper runs the ad's
        // posted events.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareButtonSharesTheStory() {
        VaticanMainNews activity = open();
        activity.findViewById(R.id.fab).performClick();
        // The button's text adds a Vatican News line that the menu's share text lacks.
        assertEquals("Catholic Hymn App\nVatican News\n\n" + LINK, sharedText(activity));
    }

    @Test
    public void longPressingTheDescriptionHidesTheShareButtonAboutFiveSecondsLater() {
        VaticanMainNews activity = open();
        activity.findViewById(R.id.newsDescription).performLongClick();
        // idleFor moves the clock: at 4 seconds the button still shows and by 6 it is invisible,
        // so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void menuSharesTheStoryOpensTheStoreAndAboutWhichSaysWhatTheAppIs() {
        VaticanMainNews activity = open();
        shadowOf(activity).clickMenuItem(R.id.item_share);
        assertEquals("Catholic Hymn App\n\n" + LINK, sharedText(activity));

        shadowOf(activity).clickMenuItem(R.id.action_update);
        assertEquals("https://play.google.com/store/apps/details?id=com.lormeto.catholichymn",
                shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        // About is built from the started intent to check its layout's first two text views hold
        // the app name and about text.
        About about = Robolectric.buildActivity(About.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.app_name), ((TextView) page.getChildAt(0)).getText().toString());
        assertEquals(about.getString(R.string.about_text), ((TextView) page.getChildAt(1)).getText().toString());
    }
}
