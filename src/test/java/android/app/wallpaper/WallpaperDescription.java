package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its method signatures,
 * and android-all 15 lacks it, so WallpaperManager cannot load on SDK 35 without it on the test
 * class path. Nothing uses it on SDK 35.
 */
public final class WallpaperDescription {
}
