/*
 * Robolectric tests that start the gallery the way a launcher does, then check the thumbnail grid,
 * a tap that opens the detail screen, sharing through FileAssetProvider and its refusal of a
 * missing asset. WallpaperTest reuses the static helpers. startGallery builds the launcher
 * activity and sets it up fully. waitFor pumps the main looper while BitmapCache's background
 * decodes finish. openMenu and choose drive the long-press context menu. Expected bytes and
 * bitmaps are always read straight from the assets, so each test compares what the app shows or
 * sends with the source file.
 */
package melnobex.fall.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
  /**
   * Asset folder that holds both thumbnails and full-size photos; file names from the string
   * arrays are appended to it.
   */
  static final String PHOTO_DIR = "Gallery70976/gallery_518766_182190_70976/";

  /** Starts the launcher activity named by the manifest, as the launcher does. */
  static Gallery70976 startGallery() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Resolving the launcher from the manifest also checks which class is declared there: a class
    // that is not a Gallery70976 fails the asSubclass call.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<?> launcher = Class.forName(launch.getComponent().getClassName());
    // setup runs create, start, postCreate, resume and visible in that order; the tests then
    // expect the grid's cells to be attached.
    return (Gallery70976) Robolectric.buildActivity(launcher.asSubclass(Gallery70976.class), launch)
        .setup().get();
  }

  /** Runs the main looper until the condition holds, while background tasks finish. */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls at most 500 times, 10 ms apart, about five seconds in all, before the final assert
    // fails the test.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      // Idling runs the onPostExecute callbacks that finished tasks have posted, which is where
      // images are set.
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  static void assertShowsAsset(Context context, String asset, ImageView view) throws Exception {
    waitFor(() -> view.getDrawable() != null);
    // Decoding the asset again and comparing pixels with sameAs checks the content, not only that
    // some drawable was set.
    Bitmap expected = BitmapFactory.decodeStream(context.getAssets().open(asset));
    assertTrue(asset, expected.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
  }

  static byte[] photoBytes(Context context, int position) throws IOException {
    // Indexes the full-size photo array, not the thumbnail array.
    String[] photos = context.getResources().getStringArray(R.array.Gallery70976_photo_files);
    try (InputStream asset = context.getAssets().open(PHOTO_DIR + photos[position])) {
      return asset.readAllBytes();
    }
  }

  /** Long-presses the cell at the position and returns the context menu that it shows. */
  static AlertDialog openMenu(Gallery70976 gallery, int position) {
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    // getChildAt counts attached children, so it matches the adapter position only while every
    // cell is on screen, as galleryShowsItsTitleAndEveryThumbnail asserts.
    recycler.getChildAt(position).performLongClick();
    // The cast fails if the long press shows any other kind of dialog, or none.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /** Picks the context menu item with that title for the cell at the position. */
  static void choose(Gallery70976 gallery, int position, int titleId) {
    ListView items = openMenu(gallery, position).getListView();
    for (int i = 0; i < items.getCount(); i++) {
      // Matches items by title rather than by index, so the menu's order does not matter here.
      if (gallery.getString(titleId).equals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
        // Clicks the item through the list's click listener, as a user tap would.
        shadowOf(items).performItemClick(i);
        return;
      }
    }
    fail("no menu item " + gallery.getString(titleId));
  }

  @Test
  public void galleryShowsItsTitleAndEveryThumbnail() throws Exception {
    Gallery70976 gallery = startGallery();
    // Reads the title through the platform action bar.
    assertEquals(gallery.getString(R.string.Gallery70976_activity_title),
        gallery.getActionBar().getTitle());

    String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery70976_photo_index_files);
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    // Every thumbnail must have a bound cell at once, which requires the whole grid to fit on the
    // test screen.
    assertEquals(thumbnails.length, recycler.getChildCount());
    for (int i = 0; i < thumbnails.length; i++) {
      assertShowsAsset(gallery, PHOTO_DIR + thumbnails[i],
          (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail));
    }
  }

  @Test
  public void tappingAPhotoOpensItFullSize() throws Exception {
    Gallery70976 gallery = startGallery();
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    recycler.getChildAt(1).performClick();

    Intent started = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery70976_Content.class.getName(), started.getComponent().getClassName());
    // The default of -1 makes a missing extra fail, instead of passing as 0 would for the first
    // photo.
    assertEquals(1, started.getIntExtra("index_position", -1));
    // Resolution succeeds only if the manifest declares the detail activity.
    assertNotNull(gallery.getPackageManager().resolveActivity(started, 0));

    // Builds the detail screen from the captured intent, so it reads the same extra that a real
    // start would deliver.
    Gallery70976_Content content =
        Robolectric.buildActivity(Gallery70976_Content.class, started).setup().get();
    String[] photos = gallery.getResources().getStringArray(R.array.Gallery70976_photo_files);
    // Compares against the full-size photo, not the thumbnail shown in the grid.
    assertShowsAsset(content, PHOTO_DIR + photos[1], (ImageView) content.findViewById(R.id.photo));
  }

  @Test
  public void sharedPhotoIsReadThroughFileAssetProvider() throws Exception {
    Gallery70976 gallery = startGallery();
    choose(gallery, 1, R.string.photo_context_menu_share);

    // The share flow starts a chooser, which carries the actual send intent in EXTRA_INTENT.
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);

    // Reads the URI back through the application's resolver, as a receiving app would, which
    // exercises the provider's getType and openAssetFile.
    ContentResolver receiver = RuntimeEnvironment.getApplication().getContentResolver();
    assertEquals("image/jpeg", receiver.getType(stream));
    try (InputStream shared = receiver.openInputStream(stream)) {
      // The shared stream must match the asset byte for byte.
      assertArrayEquals(photoBytes(gallery, 1), shared.readAllBytes());
    }
  }

  @Test
  public void fileAssetProviderRefusesAMissingAsset() {
    // A URI under the provider's authority that names a file absent from the assets.
    Uri missing = Uri.parse(
        "content://melnobex.fall.wallpapers.provider.FileAssetProvider/" + PHOTO_DIR + "none.jpg");
    ContentProviderClient provider = RuntimeEnvironment.getApplication().getContentResolver()
        .acquireContentProviderClient(missing);
    // The failure from openFd must surface as FileNotFoundException, the type the provider
    // converts it to.
    assertThrows(FileNotFoundException.class, () -> provider.openAssetFile(missing, "r"));
  }
}
