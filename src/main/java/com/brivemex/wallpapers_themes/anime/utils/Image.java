package com.brivemex.wallpapers_themes.anime.utils;

import android.content.Context;

import com.brivemex.wallpapers_themes.anime.R;

/**
 * The wallpapers, numbered from 1, and the display size they are shown at.
 */
public class Image {

    public static final int[] WALLPAPERS = {
            R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3};

    /* The drawable of wallpaper code, or 0 when no wallpaper has that code */
    public static int getImageSRC(Context context, int code) {
        return code >= 1 && code <= WALLPAPERS.length ? WALLPAPERS[code - 1] : 0;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
