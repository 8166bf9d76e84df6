package com.brivemex.wallpapers_themes.anime.ads;

import android.app.Activity;

import com.cleversolutions.ads.android.CAS;

/**
 * Sets up the ad manager and paces the interstitials: the optional one is shown only once the
 * counter, lowered on each success screen, has reached zero.
 */
public class Ads {

    private static final int AD_COUNTER_START = 3;

    private static int adCounter = AD_COUNTER_START;

    public static void initializeAds(Activity activity) {
        CAS.buildManager(activity);
    }

    public static void showObligatoryInterstitialAd(Activity activity) {
        if (CAS.getManager() != null) {
            CAS.getManager().showInterstitial(activity);
        }
    }

    public static void showInterstitialAd(Activity activity) {
        if (adCounter <= 0) {
            showObligatoryInterstitialAd(activity);
            adCounter = AD_COUNTER_START;
        }
    }

    public static void decrementAdCounter() {
        adCounter--;
    }
}
