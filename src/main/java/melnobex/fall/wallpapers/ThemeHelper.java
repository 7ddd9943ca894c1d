/*
 * Resolves the theme's colorBackground attribute to a color integer, following references because
 * resolveRefs is true.
 */
package melnobex.fall.wallpapers;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeHelper {
  /**
   * The window background color of the context's theme.
   */
  public static int getWindowColor(Context context) {
    TypedValue value = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
    // If the theme does not define the attribute, value keeps its initial data, 0.
    return value.data;
  }
}
