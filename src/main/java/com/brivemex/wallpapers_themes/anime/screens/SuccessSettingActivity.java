/*
 * Shows the wallpaper just set as a near full-height preview, adds a fragment holding a banner,
 * and offers a share action and a button that opens the developer's store page. Every resume posts
 * a runnable 300 ms later that decrements the ad counter and, at most once per activity instance,
 * opens the rate dialog when no rating above zero is stored; onPause removes it so it cannot fire
 * while paused. Sharing runs in ShareImageTask: a wait dialog is shown on the main thread, then
 * the image resource is decoded and written to a JPEG on a background thread, and a chooser is
 * started with a FileProvider URI, falling back to a text-only share when decoding or writing
 * fails.
 */
package com.brivemex.wallpapers_themes.anime.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.brivemex.wallpapers_themes.anime.R;
import com.brivemex.wallpapers_themes.anime.ads.Ads;
import com.brivemex.wallpapers_themes.anime.preferences.AppsPrefs;
import com.brivemex.wallpapers_themes.anime.utils.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class SuccessSettingActivity extends AppCompatActivity {

    /**
     * Delay between onResume and the rate-dialog runnable; a pause inside this window cancels it.
     */
    private static final int DELAY_IN_MILLIS = 300;

    /**
     * Defaults to 0 when the "ImageCode" extra is absent; Image.getImageSRC maps it to the
     * drawable used for both the preview and the share.
     */
    private int imgCode;

    private Handler mHandler;
    private Runnable runnable;
    /**
     * Once true, later resumes only decrement the ad counter and skip the rating check.
     */
    private boolean isRateDlgShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_setting_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shown on every creation of this screen, before the layout is filled.
        Ads.showObligatoryInterstitialAd(this);

        setUpToolbar();

        // get the image from extras when clicked
        imgCode = getIntent().getIntExtra("ImageCode", 0);

        setUpMoreAppsButton(); //set "More Apps" button on click

        loadImage();
        loadFragment();

        mHandler = new Handler();
        // Posted again on each resume, so the ad counter drops once per resume even after the
        // dialog has been handled.
        runnable = () -> {
            Ads.decrementAdCounter();

            /* Show the rate dialog only once */
            if (isRateDlgShown) {
                return;
            }

            /* people can rate if is not rated yet*/
            if (AppsPrefs.getRating(getApplicationContext()) <= 0.0f) {
                rate(); // the rate Dialog
            }
            // Set whether or not the dialog opened, so an existing rating is checked only once per
            // instance.
            isRateDlgShown = true;
        };
    }

    /* Show Rate Dialog after a short delay */
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the removal in onPause; without it a resume would queue the runnable twice.
        mHandler.postDelayed(runnable, DELAY_IN_MILLIS);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.success_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sharing starts directly here without any permission request.
        if (id == R.id.actionShareSuccess) {
            shareApp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // action of button back on tool bar + on hardware button
    @Override
    public void onBackPressed() {
        // The fragment was added to the back stack, so super may only pop it and leave the
        // activity open; the explicit finish below closes the screen either way.
        super.onBackPressed();
        Ads.showInterstitialAd(this);
        finish();
    }

    private void rate() {
        new RateDialog().show(getSupportFragmentManager(), "RateDialog");
    }

    private void setUpMoreAppsButton() {
        RelativeLayout btnMoreApps = findViewById(R.id.btnMoreAppsSuccessSettingActivity);
        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market scheme needs a store app; when none can handle it,
                // ActivityNotFoundException switches to the web address.
                String URL = "market://dev?id=DEVELOPER_ID";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
                } catch (ActivityNotFoundException e) {
                    URL = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
                }
            }
        });
    }

    private void setUpToolbar() {
        Toolbar toolbarSWS = findViewById(R.id.toolbarSWS);
        if (toolbarSWS != null) {
            setSupportActionBar(toolbarSWS);
            // Not null here because setSupportActionBar was just called with a toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbarSWS.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the toolbar arrow through onBackPressed so it shows the same
                    // interstitial and finishes like the hardware key.
                    onBackPressed();
                }
            });
        }
    }

    private void loadImage() {
        ImageView imagePreview = findViewById(R.id.imgPreviewSWS);
        if (imagePreview != null) {
            // For example, a display height of 2000 px gives a 1900 px preview.
            float previewHeight = Image.getDisplayHeight(getApplicationContext()) * 0.95f;
            // The height is set before Glide loads, so centerCrop fills that height.
            imagePreview.getLayoutParams().height = (int) previewHeight;

            Glide.with(this)
                    .load(Image.getImageSRC(getApplicationContext(), imgCode))
                    .centerCrop()
                    .into(imagePreview);
        }
    }

    private void loadFragment() {
        setUpSuccessSettingFragment();
    }

    private void setUpSuccessSettingFragment() {
        SuccessSettingFragment fragment = new SuccessSettingFragment();
        // Because of addToBackStack, the first super.onBackPressed pops this fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.containerSWS, fragment)
                .addToBackStack("Success")
                .commit();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives null and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 15 is handled; a grant starts sharing and a denial or cancel shows a
        // centred message.
        if (requestCode == 15) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareApp();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.text_require_permission), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // Treats the first child of the toast's default view as its message TextView to
                // enlarge and align the text.
                ViewGroup group = (ViewGroup) toast.getView();
                TextView messageTextView = (TextView) group.getChildAt(0);
                messageTextView.setTextSize(16);
                messageTextView.setGravity(Gravity.TOP);
                toast.show();
            }
        }
    }

    private void shareApp() {
        // Each share gets its own WaitDialog, which the task shows before and dismisses after the
        // background work.
        new ShareImageTask(this, new WaitDialog(), imgCode).execute();
    }

    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak references keep the task from holding the activity alive while it runs.
         */
        private WeakReference<SuccessSettingActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        /**
         * Strong field filled from the weak reference at construction; both onPreExecute and
         * onPostExecute use it.
         */
        private WaitDialog waitDialog;
        private int imgCode;

        // only retain a weak reference to the activity
        ShareImageTask(SuccessSettingActivity context, WaitDialog dialog, int imgCode) {
            this.activityReference = new WeakReference<>(context);
            this.waitDialogReference = new WeakReference<>(dialog);
            this.waitDialog = this.waitDialogReference.get();
            this.imgCode = imgCode;
        }

        @Override
        protected void onPreExecute() {
            SuccessSettingActivity activity = activityReference.get();
            // Runs on the main thread before doInBackground, so the dialog is visible during
            // decoding and writing.
            waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread; the chooser is started from here and the dialog is
            // dismissed afterwards in onPostExecute.
            shareImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            waitDialog.dismiss();
        }

        private void shareImage() {
            SuccessSettingActivity activity = activityReference.get();
            // A null bitmap from the decoder means every attempt failed, which selects the
            // text-only path.
            Bitmap bitmap = loadBitmapSafely(activity, Image.getImageSRC(activity, imgCode));

            // if we couldn't load bitmap then share without img
            if (bitmap != null) {
                shareWithImg(activity, bitmap);
            } else {
                shareWithoutImg(activity);
            }
        }

        private Bitmap loadBitmapSafely(Context context, int resDrawable) {
            // Starts at full resolution, sample size 1.
            return loadBitmapSafely(context, resDrawable, 1);
        }

        /**
         * On OutOfMemoryError the sample size grows by one per retry: 1, then 2, 3, 4; a failure
         * at 4 returns null, as does any other exception.
         */
        private Bitmap loadBitmapSafely(Context context, int resDrawable, int inSampleSize) {
            // On out of memory, retry with a bigger sample size, up to 4
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            try {
                return BitmapFactory.decodeResource(context.getResources(), resDrawable, options);
            } catch (OutOfMemoryError e) {
                // Maximum division
                if (inSampleSize == 4) {
                    return null;
                }
                return loadBitmapSafely(context, resDrawable, inSampleSize + 1);
            } catch (Exception e) {
                // Other exception
                return null;
            }
        }

        private void shareWithImg(Context context, Bitmap bitmap) {
            String dirPath;
            try {
                // getExternalFilesDir can return null when shared storage is unavailable; toString
                // then throws the NullPointerException caught below.
                dirPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            } catch (NullPointerException nullPointerException) {
                // Posted to the main looper because this code runs on the background thread and a
                // toast must be shown from the main one.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, "An error occured, please try later", Toast.LENGTH_LONG).show());
                return;
            }
            File image;

            File projDir = new File(dirPath);
            boolean isDirExists = projDir.exists();
            if (!isDirExists) {
                // When the directory neither exists nor can be created, nothing is shared and no
                // message is shown.
                isDirExists = projDir.mkdirs();
            }
            if (isDirExists) {
                // The same file name is used on every share, so each share overwrites the previous
                // image.
                image = new File(projDir, "share.jpg");

                OutputStream output;
                try {
                    output = new FileOutputStream(image);
                    // JPEG at quality 100; any failure opening, writing or closing the stream
                    // falls back to a text-only share.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    shareWithoutImg(context);
                    return;
                }

                // The authority must match a FileProvider declared for the app, otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri uriImage = FileProvider.getUriForFile(context,
                        "com.brivemex.wallpapers_themes.anime.provider", image);

                Intent intentShareImage = new Intent(Intent.ACTION_SEND);
                intentShareImage.setType("image/*");
                intentShareImage.putExtra(Intent.EXTRA_STREAM, uriImage);

                // The store link is built from the running package name, so it follows the
                // installed app id.
                String appUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                String messageToShare = context.getResources().getString(R.string.share_text) + " " + appUrl;
                intentShareImage.putExtra(Intent.EXTRA_TEXT, messageToShare);
                context.startActivity(Intent.createChooser(intentShareImage, context.getResources().getString(R.string.share)));
            }
        }

        private void shareWithoutImg(Context context) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String appUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            String messageToShare = context.getResources().getString(R.string.share_text) + " " + appUrl;
            // Unlike the image share, the text share also sets the app name as the subject.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, messageToShare);
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share)));
        }
    }
}
