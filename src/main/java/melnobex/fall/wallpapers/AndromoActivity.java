/*
 * Base activity that each screen completes through abstract hooks for its layout, navigation
 * parents, analytics labels and toolbar and detail flags. onCreate runs the platform setup before
 * the subclass's layout hook. NavigationHelper derives parent reachability from the class-name
 * array that each subclass returns.
 */
package melnobex.fall.wallpapers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens. onCreate sets the content view that the subclass names, so the
 * subclass can look up its views right after super.onCreate.
 */
public abstract class AndromoActivity extends Activity {

  /**
   * Has no fields, so one instance can be shared by every activity.
   */
  public static class NavigationHelper {
    /**
     * A parent is reachable when the activity names a parent class other than its own.
     */
    public boolean isParentReachable(AndromoActivity activity, String theme) {
      // Returns true on the first name that differs from this activity's class. An empty array, or
      // one that lists only the activity itself, gives false.
      for (String className : activity.getParentClassNamesArray()) {
        if (!className.equals(activity.getClass().getName())) {
          return true;
        }
      }
      return false;
    }
  }

  protected abstract boolean getHandleCustomWindowColor();

  protected abstract boolean isParentReachable();

  public abstract String[] getParentClassNamesArray();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isDetailActivity();

  /**
   * Overloads Activity.setContentView with a form that takes no arguments; it runs once from
   * onCreate, right after the platform setup.
   */
  protected abstract void setContentView();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView();
  }

  protected void setToolbarTitle(int titleId) {
    // Sets the activity title, which the action bar then shows.
    setTitle(titleId);
  }

  /**
   * Called when ads arrive after the screen was created. Subclasses load their banners here.
   */
  public void onDelayedAdLoad() {
  }
}
