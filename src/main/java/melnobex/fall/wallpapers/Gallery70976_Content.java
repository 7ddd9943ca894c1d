/*
 * Detail activity opened from the gallery. It answers the base class's hooks with fixed values and
 * the shared parent array, then loads the photo through BitmapCache. A drawable that is already
 * cached is shown at once. Otherwise the cache starts an ImageLoadTask, which sets the photo when
 * decoding ends, provided the view's tag still names the path.
 */
package melnobex.fall.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The detail screen: shows the full-size photo at the extra index_position.
 */
public class Gallery70976_Content
        extends AndromoActivity {

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * One helper for all instances; it holds no state.
   */
  private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

  @Override
  protected boolean isParentReachable() {
    // True when the activity_000_classes array names any class other than this one.
    return navigationHelper.isParentReachable(this, "material");
  }

  @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery70976_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Content";
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_content_main);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so the layout has already been set.
    setToolbarTitle(R.string.Gallery70976_activity_title);

    // When the extra is missing, the position defaults to 0, the first photo.
    final String photoFile = Gallery70976.getPhotoPath(this, getIntent().getIntExtra("index_position", 0));
    final ImageView photo = findViewById(R.id.photo);
    // Tagged like a grid cell, so the loaded drawable is set only on this view.
    photo.setTag(photoFile);
    // On a miss this returns null and the task sets the image later on the main thread, so the
    // view stays empty until then.
    BitmapDrawable drawable = BitmapCache.getInstance(this).getDrawable(photoFile,
        new ImageLoadTask(photo, photoFile));
    if (drawable != null) {
      photo.setImageDrawable(drawable);
    }
  }
}
