/*
 * Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * methods, so on SDK 35 WallpaperManager can't load without it. It is never used.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
