/*
 * Process-wide cache of drawables decoded from assets, shared by the grid cells and the detail
 * screen. A lookup that misses returns null at once and starts an ImageLoadTask on the thread
 * pool. The task calls back into load, which decodes the asset, stores the drawable and returns it
 * for the view. Several misses on one path before the first load ends each start their own decode.
 */
package melnobex.fall.wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawables decoded from the assets, kept by asset path for the whole process.
 */
public final class BitmapCache {
  private static BitmapCache instance;

  /**
   * Limited to 64 entries by count, not by bytes; beyond that, the least recently used drawable is
   * dropped.
   */
  private final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>(64);
  private final Resources resources;

  private BitmapCache(Context context) {
    // Keeps the application's resources, so the singleton does not hold on to the activity that
    // created it.
    resources = context.getApplicationContext().getResources();
  }

  /**
   * Synchronized so that two threads asking at once cannot create two instances.
   */
  public static synchronized BitmapCache getInstance(Context context) {
    if (instance == null) {
      instance = new BitmapCache(context);
    }
    return instance;
  }

  /**
   * Returns the cached drawable for the asset. On a miss it returns null and runs the task, which
   * loads the asset off the main thread.
   */
  public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
    BitmapDrawable drawable = drawables.get(assetPath);
    if (drawable == null) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
    return drawable;
  }

  /**
   * Decodes the asset and caches it. Called off the main thread.
   */
  BitmapDrawable load(String assetPath) throws IOException {
    InputStream is = resources.getAssets().open(assetPath);
    try {
      // When the stream does not decode, decodeStream returns null and the cached drawable holds
      // no bitmap.
      BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(is));
      drawables.put(assetPath, drawable);
      return drawable;
    } finally {
      // Runs even when decoding or caching throws, so the asset stream is always closed.
      is.close();
    }
  }
}
