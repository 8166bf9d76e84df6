/*
 * Checks each screen's behaviour under Robolectric with JUnit, one scenario per test. The tests
 * cover the splash's timing, back, pause and duplicate handling, the first-launch notice, setting
 * a wallpaper, and the success screen's preview, banner, More Apps, share and rate prompt, plus
 * the interstitial pacing. Tests reach screens as a user would, chaining activities through the
 * intents they start with Start's helpers. Every AsyncTask a test starts is queued in background
 * instead of run, so the test decides when the share work runs: on the test thread through
 * share(), or on a thread of its own.
 */
package com.brivemex.wallpapers_themes.anime;

import static com.brivemex.wallpapers_themes.anime.Start.dialog;
import static com.brivemex.wallpapers_themes.anime.Start.idle;
import static com.brivemex.wallpapers_themes.anime.Start.interstitials;
import static com.brivemex.wallpapers_themes.anime.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivemex.wallpapers_themes.anime.ads.Ads;
import com.brivemex.wallpapers_themes.anime.preferences.AppsPrefs;
import com.brivemex.wallpapers_themes.anime.screens.MainActivity;
import com.brivemex.wallpapers_themes.anime.screens.SplashActivity;
import com.brivemex.wallpapers_themes.anime.screens.SuccessSettingActivity;
import com.cleversolutions.ads.android.CASBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the preview and share.jpg colour
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

    /**
     * JUnit builds a new instance for each test, so this cache and the queue below start empty in
     * every test.
     */
    private MainActivity main;
    private final List<Runnable> background = new ArrayList<>();

    {
        // The initializer runs at construction, before any test code, so no AsyncTask a test
        // starts can escape the queue.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /* MainActivity as a later launch opens it, once per test */
    private MainActivity main() {
        if (main == null) {
            // Marking the first launch as done keeps the notice dialog away, so the splash opens
            // MainActivity on its own.
            AppsPrefs.setFTUE(RuntimeEnvironment.getApplication());
            Activity splash = launch().setup().get();
            // 9 s is enough for a later launch's bar to reach 100% and start MainActivity, as the
            // first test asserts.
            idle(9000);
            main = (MainActivity) Start.open(splash, MainActivity.class);
        }
        return main;
    }

    private static String progress(Activity splash) {
        int progress = ((ProgressBar) splash.findViewById(R.id.splash_progressBar)).getProgress();
        // The bar and the label must agree, so every call also checks the label format; a progress
        // of 40 must read "40%".
        assertEquals(progress + "%", ((TextView) splash.findViewById(R.id.txtProgress)).getText().toString());
        return progress + "%";
    }

    /* The success screen of the given wallpaper, as a tap on MainActivity opens it */
    private SuccessSettingActivity success(int code) {
        Start.tap(main(), code);
        // Start.open reads the intent the tap started, so it must come after the tap.
        return (SuccessSettingActivity) Start.open(main, SuccessSettingActivity.class);
    }

    /* Runs the share task's background work and what it posts; returns what it sent */
    private Intent share(SuccessSettingActivity success) {
        background.forEach(Runnable::run);
        // Clearing the queue keeps a later call from running the same tasks a second time.
        background.clear();
        // The task posts its result to the main looper; idling delivers that result and the
        // chooser start.
        idle(10);
        Intent send = shadowOf(success).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the share_text string followed by the store web link for this
        // package.
        assertEquals(success.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + success.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void laterLaunchFillsTheBarThenOpensMainActivity() {
        AppsPrefs.setFTUE(RuntimeEnvironment.getApplication());
        Activity splash = launch().setup().get();
        // After 3 s the bar is short of 100% and nothing has started; at 9 s in total the bar is
        // full, MainActivity has started and the splash is finishing.
        idle(3000);
        assertNotEquals("100%", progress(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(6000);
        assertEquals("100%", progress(splash));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(dialog(splash, "PersonalizedAdsDlg"));
    }

    @Test
    public void splashIgnoresBackPausesWhenLeftAndClosesADuplicate() {
        ActivityController<SplashActivity> controller = launch().setup();
        idle(1000);
        // Back during the splash neither finishes nor stops it, since progress continues later in
        // the test.
        controller.get().onBackPressed();
        // While paused, the bar stays where it was through 9 s; after resume it completes.
        controller.pause();
        String reached = progress(controller.get());
        idle(9000);
        assertEquals(reached, progress(controller.get()));
        assertFalse(controller.get().isFinishing());
        controller.resume();
        idle(9000);
        assertEquals("100%", progress(controller.get()));

        ActivityController<SplashActivity> duplicate = launch();
        // A splash that is not the task root finishes in onCreate before any layout is set, so its
        // progress text is absent.
        shadowOf(duplicate.get()).setIsTaskRoot(false);
        duplicate.create();
        assertTrue(duplicate.get().isFinishing());
        assertNull(duplicate.get().findViewById(R.id.txtProgress));
    }

    @Test
    public void firstLaunchShowsTheDialogWhoseOkOpensMainActivity() {
        Activity splash = launch().setup().get();
        idle(9000);
        AlertDialog dialog = dialog(splash, "PersonalizedAdsDlg");
        // Back does not dismiss the notice, and nothing starts until OK is pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        Start.click(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The OK press's effect outlives that splash, so a second launch in the same test shows no
        // notice.
        Activity later = launch().setup().get();
        idle(9000);
        assertNull(dialog(later, "PersonalizedAdsDlg"));
    }

    @Test
    public void tappingAWallpaperSetsItAndOpensTheSuccessScreen() {
        MainActivity main = main();
        // Three wallpapers give three rows.
        assertEquals(3, Start.tap(main, 2));
        assertTrue(WallpaperManager.getInstance(main).hasResourceWallpaper(R.drawable.wallpaper_2));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SuccessSettingActivity.class.getName(), next.getComponent().getClassName());
        // The tapped code reaches the success screen as the "ImageCode" extra.
        assertEquals(2, next.getIntExtra("ImageCode", 0));
    }

    @Test
    public void successScreenPreviewsTheWallpaperWithABannerAndUpClosesIt() throws InterruptedException {
        SuccessSettingActivity success = success(2);
        // Opening one success screen logs exactly one interstitial.
        assertEquals(1, interstitials());
        ImageView preview = success.findViewById(R.id.imgPreviewSWS);
        // The preview is 95% of the display height, truncated to an int.
        assertEquals((int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.95f), preview.getLayoutParams().height);
        // The image loads off the main thread, so the test polls up to 100 rounds, each a 20 ms
        // sleep plus 10 ms of looper time, before checking the pixel.
        for (int wait = 0; wait < 100 && preview.getDrawable() == null; wait++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5));
        ViewGroup banner = success.findViewById(R.id.bannerAdmobSuccessContainer);
        // The banner container's first child is the ad banner view.
        assertTrue(banner.getChildAt(0) instanceof CASBannerView);

        ((ViewGroup) success.findViewById(R.id.toolbarSWS)).getChildAt(0).performClick();
        // The up arrow finishes the screen rather than popping a fragment.
        assertEquals(0, success.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(success.isFinishing());
    }

    @Test
    public void moreAppsOpensTheDeveloperPageInTheStoreOrElseOnTheWeb() {
        SuccessSettingActivity success = success(1);
        success.findViewById(R.id.btnMoreAppsSuccessSettingActivity).performClick();
        // With no browser registered, the market link is the one Robolectric records.
        assertEquals("market://dev?id=DEVELOPER_ID", shadowOf(success).getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(success.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only the web link has a resolver, so the market attempt fails
        // and the web link is started instead.
        shadowOf(success.getApplication()).checkActivities(true);
        success.findViewById(R.id.btnMoreAppsSuccessSettingActivity).performClick();
        assertEquals(web, shadowOf(success).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareWritesTheWallpaperAndSendsItThroughTheProvider() throws IOException, InterruptedException {
        SuccessSettingActivity success = success(2);
        shadowOf(success).clickMenuItem(R.id.actionShareSuccess);
        // Idling shows the wait dialog while the share work still sits in the queue.
        idle(10);
        AlertDialog wait = dialog(success, "WaitDialog");
        assertTrue(wait.isShowing());
        Intent send = share(success);
        assertFalse(wait.isShowing());
        // The file is handed out as a content URI through the app's provider, not as a file path.
        assertEquals(Uri.parse("content://com.brivemex.wallpapers_themes.anime.provider/pictures/share.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        int pixel = Start.decode(new File(success.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share.jpg")).getPixel(5, 5);
        // JPEG is lossy, so the colour is checked by range: strong green with low red and blue.
        assertTrue(Color.green(pixel) > 0x70 && Color.red(pixel) < 0x40 && Color.blue(pixel) < 0x40);

        // A granted permission result shares again; share() runs the task it queued and checks the
        // text again.
        success.onRequestPermissionsResult(15, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        share(success);

        /* No storage: the task's worker thread has no looper to make a toast on */
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        shadowOf(success).clickMenuItem(R.id.actionShareSuccess);
        // remove(0) takes the task this click queued, and join waits for it to finish before the
        // looper is idled.
        Thread worker = new Thread(background.remove(0));
        worker.start();
        worker.join();
        idle(10);
        // The failure shows a toast, removes the wait dialog and starts nothing.
        assertEquals("An error occured, please try later", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(success, "WaitDialog"));
        assertNull(shadowOf(success).getNextStartedActivity());
    }

    @Test
    public void shareWithoutAKnownWallpaperSendsTextOnly() {
        // The screen is built without an intent, so no ImageCode extra reaches it.
        SuccessSettingActivity success = Robolectric.setupActivity(SuccessSettingActivity.class);
        shadowOf(success).clickMenuItem(R.id.actionShareSuccess);
        idle(10);
        Intent send = share(success);
        // With no wallpaper, the send intent carries plain text and no stream.
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ratePromptStoresTheRatingOpensTheStorePageAndIsNotAskedAgain() {
        SuccessSettingActivity success = success(1);
        // The prompt is absent at 250 ms and present by 300 ms.
        idle(250);
        assertNull(dialog(success, "RateDialog"));
        idle(50);
        AlertDialog rate = dialog(success, "RateDialog");
        ((RatingBar) rate.findViewById(R.id.ratingBarRate)).setRating(4);
        Start.click(rate);
        // Four stars are stored as 4.0, and the store page opens for this package.
        assertEquals(4.0f, AppsPrefs.getRating(success), 0);
        assertEquals("market://details?id=" + success.getPackageName(), shadowOf(success).getNextStartedActivity().getDataString());

        // With a rating stored, the next success screen shows no prompt even after 400 ms.
        SuccessSettingActivity next = success(1);
        idle(400);
        assertNull(dialog(next, "RateDialog"));
    }

    @Test
    public void ratePromptWithNoStarStoresNothingAndAsksAgain() {
        SuccessSettingActivity success = success(1);
        idle(400);
        AlertDialog rate = dialog(success, "RateDialog");
        // Clicking with no star closes the dialog without storing or starting anything.
        Start.click(rate);
        assertFalse(rate.isShowing());
        assertEquals(0.0f, AppsPrefs.getRating(success), 0);
        assertNull(shadowOf(success).getNextStartedActivity());

        SuccessSettingActivity next = success(1);
        idle(400);
        // Since nothing was stored, the next success screen prompts again.
        assertTrue(dialog(next, "RateDialog").isShowing());
    }

    @Test
    public void backShowsAnInterstitialOnlyOnEveryThirdSuccessScreen() {
        /* The counter is static: count down until an interstitial restarts it */
        for (int screen = 0; screen < 3; screen++) {
            // The counter never exceeds 3, so three decrements bring it to zero or below, whatever
            // earlier tests left in it.
            Ads.decrementAdCounter();
        }
        // At zero or below, this shows one interstitial and resets the counter to 3, giving the
        // loop a known starting value.
        Ads.showInterstitialAd(main());
        for (int screen = 1; screen <= 3; screen++) {
            SuccessSettingActivity success = success(1);
            idle(400);
            long before = interstitials();
            success.onBackPressed();
            // From 3, the screens lower the counter to 2, 1 and 0, so only back on the third
            // screen shows an interstitial.
            assertEquals(screen == 3 ? 1 : 0, interstitials() - before);
        }
    }
}
