// Stand-in for Android 16's WallpaperDescription: Robolectric's wallpaper shadow names it and SDK 35 lacks it.
package android.app.wallpaper;

/**
 * Has no members, unlike Android's WallpaperDescription, which carries the wallpaper's details.
 */
public final class WallpaperDescription {
}
