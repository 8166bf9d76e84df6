/*
 * Drives two launches of the app under Robolectric as one scripted session and prints what each
 * screen shows. The first launch runs the splash, accepts the personalised-ads notice, taps the
 * second wallpaper, rates it, follows More Apps, shares it and leaves by the up arrow. The second
 * launch keeps the preferences stored by the first, taps the third wallpaper and prints what the
 * lookup finds for a rate prompt. Screens are chained by reading the intent the previous activity
 * started and building the next activity from it, and the main looper advances only through idle.
 * JobsTest reuses the public helpers.
 */
package com.brivemex.wallpapers_themes.anime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivemex.wallpapers_themes.anime.screens.MainActivity;
import com.brivemex.wallpapers_themes.anime.screens.SplashActivity;
import com.brivemex.wallpapers_themes.anime.screens.SuccessSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: opens SplashActivity with the launcher's intent under Robolectric, runs the
 * main looper as a device would, does what a user does on each screen and prints what they see.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        System.out.println("== First launch");
        MainActivity main = (MainActivity) open(splash(), MainActivity.class);
        System.out.println("Wallpapers shown: " + tap(main, 2) + "; tapped the second, set: "
                + WallpaperManager.getInstance(main).hasResourceWallpaper(R.drawable.wallpaper_2));
        SuccessSettingActivity success = (SuccessSettingActivity) open(main, SuccessSettingActivity.class);
        // 300 ms is long enough for the rate prompt; JobsTest finds it absent at 250 ms and
        // present by 300 ms.
        idle(300);
        System.out.println("Preview height " + success.findViewById(R.id.imgPreviewSWS).getLayoutParams().height
                + " px; banner views: " + ((ViewGroup) success.findViewById(R.id.bannerAdmobSuccessContainer)).getChildCount());
        AlertDialog rate = dialog(success, "RateDialog");
        ((RatingBar) rate.findViewById(R.id.ratingBarRate)).setRating(4);
        // Concatenation runs left to right, so the message is read before the click, and the click
        // starts the store page before getNextStartedActivity reads it.
        System.out.println(text(rate) + " 4 stars, " + click(rate) + ": " + shadowOf(success).getNextStartedActivity().getData());
        success.findViewById(R.id.btnMoreAppsSuccessSettingActivity).performClick();
        System.out.println("More Apps: " + shadowOf(success).getNextStartedActivity().getData());

        // Queuing AsyncTask work instead of running it holds the share task back, so the wait
        // dialog can be seen before the work runs at the forEach below.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        shadowOf(success).clickMenuItem(R.id.actionShareSuccess);
        idle(10);
        System.out.println("Share: the wait dialog shows: " + dialog(success, "WaitDialog").isShowing());
        background.forEach(Runnable::run);
        idle(10);
        // The started intent is a chooser, and the actual send intent travels inside its
        // EXTRA_INTENT.
        Intent send = shadowOf(success).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File shared = new File(success.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share.jpg");
        System.out.println("Chooser sends " + send.getParcelableExtra(Intent.EXTRA_STREAM) + " with \""
                + send.getStringExtra(Intent.EXTRA_TEXT) + "\"; share.jpg colour #" + Integer.toHexString(decode(shared).getPixel(5, 5)));
        ((ViewGroup) success.findViewById(R.id.toolbarSWS)).getChildAt(0).performClick();
        System.out.println("Up arrow: closed " + success.isFinishing() + "; interstitials " + interstitials());

        System.out.println("== Second launch");
        // The first launch's stored state carries over, so splash() finds no notice dialog here
        // and skips the click.
        main = (MainActivity) open(splash(), MainActivity.class);
        tap(main, 3);
        success = (SuccessSettingActivity) open(main, SuccessSettingActivity.class);
        idle(300);
        System.out.println("Rate prompt: " + dialog(success, "RateDialog"));
    }

    /* Starts the splash, prints its progress each second and presses the dialog's OK */
    private static Activity splash() {
        Activity splash = launch().setup().get();
        // Prints one line per simulated second, showing the progress text as it climbs.
        for (int second = 1; second <= 8; second++) {
            idle(1000);
            System.out.println(second + " s: " + ((TextView) splash.findViewById(R.id.txtProgress)).getText());
        }
        AlertDialog dialog = dialog(splash, "PersonalizedAdsDlg");
        // The notice exists only on a first launch; on later launches the lookup returns null.
        if (dialog != null) {
            System.out.println(text(dialog) + " " + click(dialog));
        }
        return splash;
    }

    private static CharSequence text(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /* SplashActivity as the launcher's intent creates it, not started yet */
    public static ActivityController<SplashActivity> launch() {
        // Uses the same action, category and component as the launcher, so the splash receives a
        // real start intent.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.brivemex.wallpapers_themes.anime", SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, intent);
    }

    /* Opens the activity that the given one started, as Android would */
    public static Activity open(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity takes the oldest recorded start. If the activity started nothing,
        // intent is null and the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("Opened " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        // setup runs create, start, post-create and resume, so the new activity is on screen with
        // the started intent and its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /* Taps a wallpaper; returns how many are shown */
    public static int tap(MainActivity main, int code) {
        ViewGroup wallpapers = main.findViewById(R.id.wallpapersMain);
        // Children were added in code order, so code 2 is child index 1.
        wallpapers.getChildAt(code - 1).performClick();
        return wallpapers.getChildCount();
    }

    public static AlertDialog dialog(Activity activity, String tag) {
        // findFragmentByTag returns null when no fragment with that tag was shown, and this method
        // then returns null as well.
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    public static CharSequence click(AlertDialog dialog) {
        TextView button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.performClick();
        // The button's handlers post work such as the dismissal and any activity start; idling
        // runs that work before the caller looks at the result.
        idle(10);
        return button.getText();
    }

    public static long interstitials() {
        // Counts log lines under the tag "CAS" that begin with "Interstitial", which the ad
        // manager writes each time an interstitial is requested.
        return ShadowLog.getLogsForTag("CAS").stream().filter(log -> log.msg.startsWith("Interstitial")).count();
    }

    public static Bitmap decode(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // decodeByteArray returns null for bytes it can't decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
