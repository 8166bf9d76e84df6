/*
 * Inflates the success layout and adds an adaptive CAS banner to its banner container; banner ads
 * are enabled on the CAS manager first when a manager exists.
 */
package com.brivemex.wallpapers_themes.anime.screens;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;
import com.brivemex.wallpapers_themes.anime.R;

public class SuccessSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters come from the container it is
        // added to.
        View view = inflater.inflate(R.layout.success_setting_fragment, null);
        runAds(view);
        return view;
    }

    private void runAds(View view) {
        // The container must be a RelativeLayout in success_setting_fragment, because it is taken
        // as one here.
        RelativeLayout bannerContainer = view.findViewById(R.id.bannerAdmobSuccessContainer);

        // When no manager exists this step is skipped, but the banner view is still created and
        // added.
        if (CAS.getManager() != null) {
            CAS.getManager().setEnabled(AdType.Banner, true);
        }

        CASBannerView bannerView = new CASBannerView(requireContext());
        // The adaptive size is computed from the current screen.
        bannerView.setSize(AdSize.getAdaptiveBannerInScreen(requireContext()));
        bannerView.setGravity(Gravity.CENTER);

        bannerContainer.addView(bannerView);
    }
}
