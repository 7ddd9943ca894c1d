/*
 * Robolectric tests of the long-press wallpaper flow, reusing GalleryTest's helpers. They check
 * the menu's items and the export of the chosen photo into Pictures/Fall Wallpaper, together with
 * a media scan broadcast and a MediaStore row. They also cover reuse of an existing row, the
 * direct WallpaperManager fallback when nothing handles the chooser, and the
 * WRITE_EXTERNAL_STORAGE request with and without a rationale. Results are read from Robolectric
 * shadows: started intents, broadcasts, insert statements, permission requests, toasts and
 * dialogs.
 */
package melnobex.fall.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static melnobex.fall.wallpapers.GalleryTest.choose;
import static melnobex.fall.wallpapers.GalleryTest.openMenu;
import static melnobex.fall.wallpapers.GalleryTest.photoBytes;
import static melnobex.fall.wallpapers.GalleryTest.startGallery;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
  /**
   * Where the flow is expected to write exported photos; tests compare these files with the asset
   * bytes.
   */
  static File exported(String name) {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Fall Wallpaper/" + name);
  }

  /** The intent inside the "set as" chooser that the gallery started last. */
  static Intent attachIntent(Gallery70976 gallery) {
    // getNextStartedActivity removes the intent it returns, so each call yields the next intent
    // that was started.
    return shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void longPressShowsTheContextMenu() throws Exception {
    Gallery70976 gallery = startGallery();
    AlertDialog menu = openMenu(gallery, 2);
    assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
    ListView items = menu.getListView();
    // Exactly two items: set as wallpaper, then share.
    assertEquals(2, items.getCount());
    MenuItem wallpaper = (MenuItem) items.getItemAtPosition(0);
    MenuItem share = (MenuItem) items.getItemAtPosition(1);
    assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
    // Both items share item id 2 and differ only by group id, 1 for wallpaper and 3 for share, so
    // a handler must tell them apart by group.
    assertEquals(1, wallpaper.getGroupId());
    assertEquals(2, wallpaper.getItemId());
    assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle());
    assertEquals(3, share.getGroupId());
    assertEquals(2, share.getItemId());
  }

  @Test
  public void setAsWallpaperExportsThePhotoAndOffersASetAsChooser() throws Exception {
    Gallery70976 gallery = startGallery();
    // With the permission already granted, the flow exports at once instead of asking.
    shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    choose(gallery, 1, R.string.photo_context_menu_wallpaper);

    File file = exported("wallpaper.jpg");
    // The exported file must hold the asset's bytes unchanged.
    assertArrayEquals(photoBytes(gallery, 1), Files.readAllBytes(file.toPath()));
    // The first broadcast must be the media scan for the exported file's path.
    Intent scan = shadowOf(gallery.getApplication()).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(file.getAbsolutePath(), scan.getData().getPath());
    // The app is expected to insert an images row whose DATA column is the file's absolute path.
    InsertStatement row = shadowOf(gallery.getContentResolver()).getInsertStatements().get(0);
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
    assertEquals(file.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
    Intent attach = attachIntent(gallery);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    // Only the prefix is checked, since the id part comes from the shadow resolver's insert.
    assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

    // A second export is expected under the next name, wallpaper1.jpg, leaving wallpaper.jpg in
    // place.
    choose(gallery, 0, R.string.photo_context_menu_wallpaper);
    assertArrayEquals(photoBytes(gallery, 0), Files.readAllBytes(exported("wallpaper1.jpg").toPath()));
  }

  @Test
  public void anExistingMediaStoreRowIsReused() throws Exception {
    Gallery70976 gallery = startGallery();
    shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // Fake cursor that reports one existing row whose every column reads 7; each column lookup
    // maps to index 0.
    BaseCursor row = new BaseCursor() {
      boolean closed;
      @Override public boolean moveToFirst() { return true; }
      @Override public int getColumnIndex(String column) { return 0; }
      @Override public int getInt(int column) { return 7; }
      // Records the close so the test can check that the app released the cursor.
      @Override public void close() { closed = true; }
      @Override public boolean isClosed() { return closed; }
    };
    // Any query on the images table now returns this cursor, so the app should find the row
    // instead of inserting one.
    shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    choose(gallery, 1, R.string.photo_context_menu_wallpaper);

    assertTrue(shadowOf(gallery.getContentResolver()).getInsertStatements().isEmpty());
    // The attach intent must point at row 7, the id the fake cursor reported.
    assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"),
        attachIntent(gallery).getData());
    // The app must close the cursor after reading the id.
    assertTrue(row.isClosed());
  }

  @Test
  public void anEmptyPhotoEntryGivesNoPath() {
    Resources resources = RuntimeEnvironment.getApplication().getResources();
    // Wraps the application so that getStringArray returns one empty entry for any id.
    Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
      @Override public Resources getResources() {
        // A new Resources over the same assets, metrics and configuration, with only
        // getStringArray replaced.
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(),
            resources.getConfiguration()) {
          @Override public String[] getStringArray(int id) { return new String[] { new String() }; }
        };
      }
    };
    // The expected result is an empty path, not the photo folder with nothing appended.
    assertEquals("", Gallery70976.getPhotoPath(context, 0));
  }

  @Test
  public void withNoAppForTheChooserTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
    Gallery70976 gallery = startGallery();
    shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // With activity checking on, starting an intent that no activity resolves throws, so the
    // chooser cannot start and the app is expected to set the wallpaper itself.
    shadowOf(gallery.getApplication()).checkActivities(true);
    choose(gallery, 1, R.string.photo_context_menu_wallpaper);

    byte[] photo = photoBytes(gallery, 1);
    // The system wallpaper must be the photo's decoded pixels.
    assertTrue(BitmapFactory.decodeByteArray(photo, 0, photo.length).sameAs(
        shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
    // Setting the wallpaper shows no toast by itself; the toast waits for the change broadcast.
    assertEquals(0, ShadowToast.shownToastCount());
    // Two WALLPAPER_CHANGED broadcasts still give one toast in total: the count must stay at 1
    // after the second.
    for (int i = 0; i < 2; i++) {
      gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      // Idling delivers the broadcast to the app's receiver on the main looper.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, ShadowToast.shownToastCount());
      assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void withoutThePermissionItIsRequestedAndOnlyAGrantSetsTheWallpaper() throws Exception {
    Gallery70976 gallery = startGallery();
    choose(gallery, 1, R.string.photo_context_menu_wallpaper);

    PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    // The flow uses request code 2 for this permission.
    assertEquals(2, request.requestCode);
    assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
    // An empty result array, as Android delivers when the request is interrupted, must export
    // nothing.
    gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
    assertFalse(exported("wallpaper.jpg").exists());

    gallery.onRequestPermissionsResult(2, request.requestedPermissions,
        new int[] { PackageManager.PERMISSION_GRANTED });
    assertEquals(Intent.ACTION_ATTACH_DATA, attachIntent(gallery).getAction());
    // The grant must export the same photo, 1, so the app keeps the chosen position across the
    // request.
    assertArrayEquals(photoBytes(gallery, 1), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
  }

  @Test
  public void theRationaleComesFirstWhenAndroidAdvisesIt() throws Exception {
    Gallery70976 gallery = startGallery();
    // Makes shouldShowRequestPermissionRationale return true for this permission.
    shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
    choose(gallery, 1, R.string.photo_context_menu_wallpaper);

    // Nothing may be requested before the user has seen the rationale.
    assertNull(shadowOf(gallery).getLastRequestedPermission());
    // The rationale is a support-library AlertDialog, unlike the platform AlertDialog used for the
    // context menu.
    android.support.v7.app.AlertDialog rationale =
        (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(gallery.getString(R.string.file_save_permission_request),
        ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
    rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Dialog buttons hand their click to a handler message, so the looper must run before the
    // request is made.
    shadowOf(Looper.getMainLooper()).idle();
    // Confirming the rationale leads to the same request code, 2, as the direct path.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
  }
}
