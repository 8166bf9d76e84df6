/*
 * Stand-in for the ad SDK's banner view (the SDK is not served and there is no ad network here):
 * an empty view that takes the banner's size and shows nothing.
 */
package com.cleversolutions.ads.android;

import android.content.Context;
import android.widget.LinearLayout;

import com.cleversolutions.ads.AdSize;

public class CASBannerView extends LinearLayout {

    public CASBannerView(Context context) {
        super(context);
    }

    public void setSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }
}
