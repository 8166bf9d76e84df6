/*
 * Modal wait dialog that ShareImageTask shows while the image is prepared; it wraps the
 * dialog_wait layout in an AlertDialog styled with WaitTheme and keeps that dialog so dismiss can
 * close it.
 */
package com.brivemex.wallpapers_themes.anime.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivemex.wallpapers_themes.anime.R;

public class WaitDialog extends DialogFragment {

    /**
     * Assigned in onCreateDialog and used by dismiss.
     */
    private AlertDialog dialog;

    public WaitDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.WaitTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_wait, null);

        builder.setView(view);

        // Create the AlertDialog object and return it
        dialog = builder.create();

        // Touches outside do not close it; the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void dismiss() {
        // Closes the stored AlertDialog directly rather than calling DialogFragment's own dismiss.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
