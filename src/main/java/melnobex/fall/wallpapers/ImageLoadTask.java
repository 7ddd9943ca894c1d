/*
 * Background half of BitmapCache's miss path. getDrawable starts it with the cache as its only
 * parameter. doInBackground decodes on the pool thread, and onPostExecute applies the result on
 * the main thread. A failed read leaves the view as it was.
 */
package melnobex.fall.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Loads one asset through the cache off the main thread. The result is set on the image view only
 * while the view's tag still names that asset, since a recycled view may wait for another one.
 */
public class ImageLoadTask extends AsyncTask<BitmapCache, Void, BitmapDrawable> {
  private final ImageView imageView;
  private final String assetPath;

  public ImageLoadTask(ImageView imageView, String assetPath) {
    this.imageView = imageView;
    this.assetPath = assetPath;
  }

  @Override
  protected BitmapDrawable doInBackground(BitmapCache... cache) {
    try {
      // Uses only the first argument; getDrawable always passes exactly one cache.
      return cache[0].load(assetPath);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  protected void onPostExecute(BitmapDrawable drawable) {
    // A null result from a failed open is skipped. Calling equals on the path means a view with no
    // tag fails the check instead of throwing.
    if (drawable != null && assetPath.equals(imageView.getTag())) {
      imageView.setImageDrawable(drawable);
    }
  }
}
