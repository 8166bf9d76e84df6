package com.brivemex.wallpapers_themes.anime.screens;

/**
 * Implemented by the activity that hosts PersonalizedAdsDlg, to go on once OK is pressed.
 */
public interface PersonalizedAdsDlgListener {

    void onClickBtnOk();
}
