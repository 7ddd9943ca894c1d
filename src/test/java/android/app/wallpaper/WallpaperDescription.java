/*
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods, and
 * SDK 35's android-all lacks it, so WallpaperManager could not load under the host without it.
 * Nothing uses it at SDK 35.
 */
package android.app.wallpaper;

/**
 * Declares no members; a class that names it needs only the type to resolve.
 */
public final class WallpaperDescription {
}
