/*
 * Stand-in for the ad SDK's CAS entry point (the SDK is not served and there is no ad network
 * here): it builds one manager, which only logs the ad types enabled and the
 * interstitials asked for.
 */
package com.cleversolutions.ads.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cleversolutions.ads.AdType;

public class CAS {

    private static final String TAG = "CAS";

    private static Manager manager;

    public static Manager buildManager(Context context) {
        if (manager == null) {
            manager = new Manager();
        }
        return manager;
    }

    public static Manager getManager() {
        return manager;
    }

    public static class Manager {

        public void setEnabled(AdType type, boolean enable) {
            Log.i(TAG, type + (enable ? " enabled" : " disabled"));
        }

        public void showInterstitial(Activity activity) {
            Log.i(TAG, "Interstitial shown on " + activity.getClass().getSimpleName());
        }
    }
}
