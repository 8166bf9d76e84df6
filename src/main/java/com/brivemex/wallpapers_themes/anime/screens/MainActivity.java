/*
 * Lists the wallpapers of Image.WALLPAPERS as a vertical column of image views, each a third of
 * the display height, added in code order starting at 1. A tap sets that drawable as the device
 * wallpaper through WallpaperManager and then opens SuccessSettingActivity with the tapped code in
 * the "ImageCode" extra. If setting the wallpaper throws, only the stack trace is printed and no
 * screen opens.
 */
package com.brivemex.wallpapers_themes.anime.screens;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brivemex.wallpapers_themes.anime.R;
import com.brivemex.wallpapers_themes.anime.utils.Image;

import java.io.IOException;

/**
 * Shows every wallpaper; a tap sets that one as the device wallpaper and opens the success screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        LinearLayout wallpapers = findViewById(R.id.wallpapersMain);
        // On a 1920 px tall display each row is 640 px high.
        int height = Image.getDisplayHeight(getApplicationContext()) / 3;
        // Codes run from 1 to the array length because getImageSRC takes 1-based codes.
        for (int code = 1; code <= Image.WALLPAPERS.length; code++) {
            // The click lambda needs an effectively final copy of the loop variable.
            final int imgCode = code;
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(Image.getImageSRC(getApplicationContext(), imgCode));
            imageView.setOnClickListener(v -> setWallpaper(imgCode));
            wallpapers.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    private void setWallpaper(int imgCode) {
        try {
            WallpaperManager.getInstance(this).setResource(Image.getImageSRC(getApplicationContext(), imgCode));
            // Starting the success screen only after setResource returns means it never opens for
            // a wallpaper that failed to set.
            startActivity(new Intent(this, SuccessSettingActivity.class).putExtra("ImageCode", imgCode));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
