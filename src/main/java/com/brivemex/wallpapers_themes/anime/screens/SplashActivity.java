package com.brivemex.wallpapers_themes.anime.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.brivemex.wallpapers_themes.anime.R;
import com.brivemex.wallpapers_themes.anime.ads.Ads;
import com.brivemex.wallpapers_themes.anime.preferences.AppsPrefs;

/**
 * Splash screen that fills a progress bar from 1 to 100 and then opens the GDPR dialog on first
 * launch, or MainActivity otherwise. The dialog's OK button reaches MainActivity through
 * onClickBtnOk.
 */
public class SplashActivity extends AppCompatActivity implements PersonalizedAdsDlgListener {

    private static final int SPLASH_DELAY_IN_MILLIS = 6000;

    private Handler mHandler;
    private Runnable runnable;
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* If the app is already running and is launched again from the launcher,
         * finish this duplicate Activity */
        if (!isTaskRoot() &&
                getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                getIntent().getAction() != null &&
                getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // Finishing and returning before setContentView means the duplicate instance never
            // shows any UI.
            finish();
            return;
        }
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_activity);

        FirebaseApp.initializeApp(this);

        /* Init ads while the splash screen is shown */
        Ads.initializeAds(this);

        final ProgressBar progressBar = findViewById(R.id.splash_progressBar);
        final TextView txtProgress = findViewById(R.id.txtProgress);
        mHandler = new Handler();
        runnable = new Runnable() { // Advance the progress, then go to next activity

            @Override
            public void run() {
                status++;
                // Once status passes 100, nothing is posted again, so the tick chain ends there.
                if (status < 101) {
                    progressBar.setProgress(status);
                    txtProgress.setText(status + "%");

                    // The first-launch flag is stored before the dialog opens, so the GDPR dialog
                    // appears on only one launch.
                    if (status == 100) {
                        mHandler.removeCallbacks(runnable);

                        /* On first launch, show GDPR Dialog */
                        if (AppsPrefs.isFTUE(getApplicationContext())) {
                            AppsPrefs.setFTUE(getApplicationContext());
                            openDlgGDPR();
                        } else {
                            openMainActivity();
                        }
                    }

                    // Each step waits 6000 / 100 = 60 ms, so 100 steps take about six seconds. At
                    // 100, one more tick is still posted, which raises status to 101 and stops.
                    mHandler.postDelayed(runnable, SPLASH_DELAY_IN_MILLIS / 100);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming continues from the current status instead of restarting the bar at zero.
        mHandler.post(runnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the ticks while hidden keeps the splash from navigating away in the background.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public void onClickBtnOk() {
        openMainActivity();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void openDlgGDPR() {
        new PersonalizedAdsDlg().show(getSupportFragmentManager(), "PersonalizedAdsDlg");
    }

    /*
     *  Back press is ignored on the splash screen
     *
     **/
    @Override
    public void onBackPressed() {
    }
}
