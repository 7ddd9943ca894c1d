/*
 * A build switch whose answer is fixed and never changes at runtime.
 */
package melnobex.fall.wallpapers;

public final class FeatureFlags {
  /**
   * This build lets the user set photos as the wallpaper.
   */
  public static boolean isWallpaperDisabled() {
    return false;
  }
}
