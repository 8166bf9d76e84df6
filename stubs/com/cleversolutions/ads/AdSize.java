/*
 * Stand-in for the ad SDK's AdSize (the SDK is not served here): a banner's size in dp.
 */
package com.cleversolutions.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /* As wide as the screen, 50 dp high */
    public static AdSize getAdaptiveBannerInScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
    }
}
