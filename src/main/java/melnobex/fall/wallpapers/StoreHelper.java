/*
 * Fixed answers with no state, so callers may read them in any order; handleMissingChooser does
 * nothing here.
 */
package melnobex.fall.wallpapers;

import android.app.Activity;

/**
 * Answers for the store this build targets. It uses the "set as" chooser and has no handler of
 * its own for a missing chooser, so the wallpaper is then set directly.
 */
public final class StoreHelper {
  public static boolean useSetAsChooser() {
    return true;
  }

  public static boolean canHandleMissingChooser() {
    return false;
  }

  public static void handleMissingChooser(Activity activity) {
  }
}
