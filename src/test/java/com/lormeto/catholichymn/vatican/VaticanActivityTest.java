/*
 * Robolectric tests start VaticanActivity from the launcher intent, over a JSON file whose path
 * goes in the firebase.database.file property. They check the cards, the two tap targets, the
 * adapter's life across stop and start, the connectivity toasts and the menu. Each test must
 * launch, because tearDown closes the controller field that launching sets and resets the static
 * ad fill flag and the property. installCustomTabsBrowser, drawableRes and BROWSER are
 * package-visible so VaticanMainNewsTest uses them too.
 */
package com.lormeto.catholichymn.vatican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsService;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.lormeto.catholichymn.About;
import com.lormeto.catholichymn.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VaticanActivityTest {

    /**
     * Package of the browser that installCustomTabsBrowser registers; custom-tab intents are
     * expected to name it.
     */
    static final String BROWSER = "org.example.browser";
    /**
     * Keys b, a, c are written out of order: DatabaseReference.children sorts non-integer keys as
     * strings, so positions 0, 1, 2 hold First, Second, Third. Only b has an image link, and c has
     * just a title.
     */
    private static final String NEWS = "{\"vaticannews\": {"
            + "\"b\": {\"date\": \"2 May\", \"title\": \"Second\", \"description\": \"Two\", \"link\": \"http://localhost/2\", \"image\": \"http://localhost/2.png\"},"
            + "\"a\": {\"date\": \"1 May\", \"title\": \"First\", \"description\": \"One\", \"link\": \"http://localhost/1\"},"
            + "\"c\": {\"title\": \"Third\"}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by launchOnCurrentDatabase; tearDown calls close on it, so a test that never
     * launches would fail there on null.
     */
    private ActivityController<VaticanActivity> controller;

    @After
    public void tearDown() {
        // The receiver and its listeners outlive a test's application: end each activity.
        controller.close();
        // The fill flag is static, so leaving it true would let interstitials load in later tests.
        InterstitialAd.setFillForTests(false);
        // Cleared so a later test that launches without writing a file, as
        // noDatabaseGivesAnEmptyList does, sees no database.
        System.clearProperty("firebase.database.file");
    }

    /** Starts the manifest's launcher entry on a database holding NEWS. */
    private ActivityController<VaticanActivity> launch() throws Exception {
        // TemporaryFolder deletes the file after the test; the property only carries its path.
        File database = folder.newFile("database.json");
        Files.write(database.toPath(), NEWS.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", database.getPath());
        return launchOnCurrentDatabase();
    }

    private ActivityController<VaticanActivity> launchOnCurrentDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Going through the launch intent also checks that the manifest makes VaticanActivity the
        // launcher entry.
        assertEquals(VaticanActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and the rest, so the list is bound before a test reads
        // it.
        controller = Robolectric.buildActivity(VaticanActivity.class, intent).setup();
        return controller;
    }

    private static View card(Activity activity, int position) {
        // getChildAt gives the position-th attached child view, which matches the adapter position
        // only while the list is unscrolled.
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int drawableRes(ImageView view) {
        // Reads which drawable resource the image was built from, so the logo and the loading
        // placeholder can be told apart without comparing pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A browser whose view activity is the default and which offers custom tabs. */
    static void installCustomTabsBrowser() {
        // CustomTabsClient.getPackageName looks for a package with both a default http VIEW
        // activity and a service answering the custom-tabs connection action, so both are
        // registered under BROWSER.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(BROWSER, BROWSER + ".Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, view);
        ComponentName service = new ComponentName(BROWSER, BROWSER + ".Tabs");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    }

    @Test
    public void newsListShowsEachChildAsACard() throws Exception {
        VaticanActivity activity = launch().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = card(activity, 0);
        assertEquals("1 May", text(first, R.id.textDate));
        assertEquals("First", text(first, R.id.title));
        assertEquals("One", text(first, R.id.description));
        assertEquals("http://localhost/1", text(first, R.id.link));
        TextView description = first.findViewById(R.id.description);
        assertEquals(3, description.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, description.getEllipsize());
        // Card 1 is key b, the only item with an image link, and it is still expected to show the
        // vlogo drawable.
        assertEquals(R.drawable.vlogo, drawableRes(card(activity, 1).findViewById(R.id.image)));

        VaticanActivity.BlogViewHolder holder = (VaticanActivity.BlogViewHolder) list.getChildViewHolder(first);
        // Binding another URL into an existing holder is expected to swap in the ic_image_loading
        // placeholder.
        holder.setImage("http://localhost/other.png");
        assertEquals(R.drawable.ic_image_loading, drawableRes(first.findViewById(R.id.image)));
    }

    @Test
    public void noDatabaseGivesAnEmptyList() {
        // No property is set here, so the activity starts with no database file and the list has
        // no items.
        VaticanActivity activity = launchOnCurrentDatabase().get();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void stoppingCleansUpTheAdapterThatStartMade() throws Exception {
        ActivityController<VaticanActivity> controller = launch();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        // Kept across the stop: stop is expected to empty this adapter, and after start the list's
        // adapter shows all three items again.
        RecyclerView.Adapter<?> first = list.getAdapter();
        controller.stop();
        assertEquals(0, first.getItemCount());
        controller.start();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingACardWithNoAdOpensItsStory() throws Exception {
        VaticanActivity activity = launch().get();
        // layoutCover, not the card itself, is the tap that opens the story; card 1 is key b, so
        // all five extras have values.
        card(activity, 1).findViewById(R.id.layoutCover).performClick();
        // With no fill no ad is shown, so the story starts at once without idling the looper.
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals(VaticanMainNews.class.getName(), story.getComponent().getClassName());
        assertEquals("2 May", story.getStringExtra(VaticanActivity.EXTRA_DATE));
        assertEquals("Second", story.getStringExtra(VaticanActivity.EXTRA_TOPIC));
        assertEquals("Two", story.getStringExtra(VaticanActivity.EXTRA_DES));
        assertEquals("http://localhost/2", story.getStringExtra(VaticanActivity.EXTRA_WEB_LINK));
        assertEquals("http://localhost/2.png", story.getStringExtra(VaticanActivity.EXTRA_IMG_LINK));
    }

    @Test
    public void tappingACardWithALoadedAdShowsItThenOpensTheLinkInACustomTab() throws Exception {
        installCustomTabsBrowser();
        // Set before launch so the interstitial the activity loads reports loaded.
        InterstitialAd.setFillForTests(true);
        VaticanActivity activity = launch().get();
        card(activity, 1).findViewById(R.id.layoutCover).performClick();
        // The ad's opened and closed events are posted to the main looper, so the link opens only
        // after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(BROWSER, tab.getPackage());
        assertEquals("http://localhost/2", tab.getDataString());
        // Only the custom tab is started; no story screen follows the ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tappingACardExpandsItUntilItIsBoundAgain() throws Exception {
        VaticanActivity activity = launch().get();
        View first = card(activity, 0);
        // Tapping the card view itself, unlike layoutCover, expands it: seven lines, no ellipsis,
        // link and minimize buttons shown, while card 1 stays collapsed.
        first.performClick();
        TextView description = first.findViewById(R.id.description);
        assertEquals(7, description.getMaxLines());
        assertNull(description.getEllipsize());
        assertEquals(View.VISIBLE, first.findViewById(R.id.urlBtn).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.minimize).getVisibility());
        assertEquals(View.GONE, card(activity, 1).findViewById(R.id.urlBtn).getVisibility());

        ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().notifyItemChanged(0);
        // The rebind from notifyItemChanged happens on the layout pass run when the looper idles,
        // and it resets the card to three lines.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((TextView) card(activity, 0).findViewById(R.id.description)).getMaxLines());
    }

    @Test
    public void connectivityChangesToastOnlyWhileResumed() throws Exception {
        ActivityController<VaticanActivity> controller = launch();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver's getActiveNetworkInfo reads this shadow's network, so a connected Wi-Fi
        // network here makes it report true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast reaches the receiver CatholicHymnApp registered and is delivered when the
        // main looper idles.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.connected_to_internet), ShadowToast.getTextOfLatestToast());

        // A null network takes the not-connected branch of the receiver.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.not_connected_to_internet), ShadowToast.getTextOfLatestToast());

        controller.pause();
        // Resetting after the pause clears the earlier toasts, so a null latest toast proves none
        // was shown while paused.
        ShadowToast.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void menuSharesTheAppAndOpensAbout() throws Exception {
        VaticanActivity activity = launch().get();
        // clickMenuItem calls onOptionsItemSelected with a menu item of that id.
        shadowOf(activity).clickMenuItem(R.id.item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("This app is awesome, give it a try today and thank me later! "
                + "https://play.google.com/store/apps/details?id=com.lormeto.catholichymn", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateOpensTheStoreAppWhenInstalledElseTheWebPage() throws Exception {
        VaticanActivity activity = launch().get();
        // With no store app installed the update item opens the web page.
        shadowOf(activity).clickMenuItem(R.id.action_update);
        assertEquals("https://play.google.com/store/apps/details?id=com.lormeto.catholichymn",
                shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once the com.android.vending package is present, the same item is expected to switch to
        // the market scheme.
        shadowOf(activity.getPackageManager()).installPackage(store);
        shadowOf(activity).clickMenuItem(R.id.action_update);
        assertEquals("market://details?id=com.lormeto.catholichymn", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
