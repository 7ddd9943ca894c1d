/*
 * Stand-in for the ad service, which is not rebuilt here: it fills the ad area with a plain
 * placeholder instead of a banner.
 */
package melnobex.fall.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdBanner {
  public static void load(Activity activity, LinearLayout adLayout) {
    if (adLayout != null) {
      TextView placeholder = new TextView(activity);
      placeholder.setText("Ad");
      adLayout.removeAllViews();
      adLayout.addView(placeholder);
    }
  }
}
