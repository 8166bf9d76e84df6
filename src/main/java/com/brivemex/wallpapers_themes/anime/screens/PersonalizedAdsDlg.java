package com.brivemex.wallpapers_themes.anime.screens;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivemex.wallpapers_themes.anime.R;

/**
 * First-launch notice on personalised ads. It can't be cancelled: OK closes it and tells the
 * hosting activity through PersonalizedAdsDlgListener.
 */
public class PersonalizedAdsDlg extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.personalized_ads_text)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        ((PersonalizedAdsDlgListener) requireActivity()).onClickBtnOk())
                .create();
    }
}
