package com.brivemex.wallpapers_themes.anime.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: whether the first launch already happened, and the rating given.
 */
public class AppsPrefs {

    private static final String PREFS_NAME = "AppsPrefs";
    private static final String KEY_FTUE_DONE = "FtueDone";
    private static final String KEY_RATING = "Rating";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /* True until setFTUE records that the first launch happened */
    public static boolean isFTUE(Context context) {
        return !getPrefs(context).getBoolean(KEY_FTUE_DONE, false);
    }

    public static void setFTUE(Context context) {
        getPrefs(context).edit().putBoolean(KEY_FTUE_DONE, true).apply();
    }

    /* 0 while the user has not rated the app */
    public static float getRating(Context context) {
        return getPrefs(context).getFloat(KEY_RATING, 0.0f);
    }

    public static void setRating(Context context, float rating) {
        getPrefs(context).edit().putFloat(KEY_RATING, rating).apply();
    }
}
