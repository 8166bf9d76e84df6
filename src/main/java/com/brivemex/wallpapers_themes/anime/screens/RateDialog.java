/*
 * Builds an alert dialog around the inflated dialog_rate layout and its rating bar. The positive
 * button reads the bar; a nonzero rating is saved through AppsPrefs before the store page is
 * opened. The press dismisses the dialog whether or not a rating was given.
 */
package com.brivemex.wallpapers_themes.anime.screens;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivemex.wallpapers_themes.anime.R;
import com.brivemex.wallpapers_themes.anime.preferences.AppsPrefs;

/**
 * Asks for a rating. A chosen rating is stored, so later screens don't ask again, and the app's
 * store page opens; with no star chosen, the dialog only closes.
 */
public class RateDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The root is null because the AlertDialog supplies the parent through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);
        RatingBar ratingBar = view.findViewById(R.id.ratingBarRate);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.rate_text)
                .setView(view)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    // Zero means no star was chosen, the same value getRating returns for an app
                    // that has not been rated.
                    if (ratingBar.getRating() > 0) {
                        AppsPrefs.setRating(requireContext(), ratingBar.getRating());
                        openStorePage();
                    }
                })
                .create();
    }

    private void openStorePage() {
        // The package name serves as the app id in both store links.
        String appId = requireContext().getPackageName();
        try {
            // The market scheme needs a store app to handle it; with none installed, startActivity
            // throws ActivityNotFoundException and the web page for the same app id opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }
}
