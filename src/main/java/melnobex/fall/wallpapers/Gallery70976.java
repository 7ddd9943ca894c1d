/*
 * Shows a grid of bundled asset photos and lets the user open one, set it as wallpaper, or share
 * it. onCreate sizes square grid cells from the display and hands them to PhotoGridAdapter. Its
 * view holders forward taps to onPhotoClick and build a context menu in which the group id picks
 * the action and the item id carries the adapter position. Setting a wallpaper first needs storage
 * write permission: the position waits in pendingPosition until setPhotoAsWallpaper runs, either
 * directly or from onRequestPermissionsResult with request code 2. A wallpaper-change receiver
 * shows a success toast only while wallpaperPending is set.
 */
package melnobex.fall.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery70976
        extends AndromoActivity
        implements PhotoClickListener {

  /**
   * The value -1 means the colour is not yet resolved; onCreate replaces it with the theme's
   * window colour.
   */
  int customWindowColor = -1;

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Static, so one helper is shared by every instance of this activity.
   */
  private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

  @Override
  protected boolean isParentReachable() {
    return navigationHelper.isParentReachable(this, "material");
  }

  /**
   * The parent activity class names come from a string-array resource, not from code.
   */
  @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery70976_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Copies one bundled asset into the public Pictures folder under a name that does not clash with
   * existing files. The media scanner is then asked to index the copy. Once a target path is
   * built, its URI is returned even if the copy throws; a partial copy is then deleted, so no file
   * stands at that URI.
   */
  private static final Uri exportPhoto(Context context, int position, boolean forWallpaper) {
    // getPhotoPath yields "" for an empty array entry, and the method then falls through to return
    // null.
    String sourcePath = getPhotoPath(context, position);
    if (sourcePath != "") {
      Uri sourceUri = Uri.parse(sourcePath);
      if (sourceUri != null) {

        String fileName = null;
        String fileExtension = null;
        String fileBase = null;

        fileName = sourceUri.getLastPathSegment();
        // The extension keeps its dot, so "leaf.jpg" gives ".jpg".
        fileExtension = fileName.substring(fileName.lastIndexOf("."));

        // For a wallpaper the base name is always "wallpaper", so repeated exports become
        // wallpaper.jpg, wallpaper1.jpg and so on.
        if (forWallpaper) {
          fileBase = "wallpaper";
          if (fileName == null || "".equals(fileName)) {
            fileExtension = ".jpg";
          } else {
            fileExtension = fileName.substring(fileName.lastIndexOf("."));
          }
        } else {
          fileBase = fileName;
          if (fileName == null || "".equals(fileName)) {
            fileBase = "image";
            fileExtension = ".jpg";
          }
        }

        File targetDirectory;
        final String dirName = "Fall Wallpaper";
        // getExternalStoragePublicDirectory exists only from FROYO (API 8); older builds join the
        // Pictures path by hand.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
          targetDirectory = new File (Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_PICTURES), File.separator + dirName);
        } else {
          targetDirectory = new File(Environment.getExternalStorageDirectory()
              + File.separator + "Pictures" + File.separator + dirName);
        }

        if (!targetDirectory.exists()) {
          // mkdirs also creates any missing parent folders on the way to the target directory.
          targetDirectory.mkdirs();
        }

        File targetFile = null;
        String targetPath = targetDirectory.getAbsolutePath();
        if (targetPath != null) {
          targetPath = buildUniqueFileUri(targetPath, fileBase, fileExtension);
        }
        Uri targetUri = null;
        if (targetPath != null) {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null) {
            targetFile = new File(targetUri.getPath());
          }
        }

        if (targetFile != null) {
          AssetManager am = context.getResources().getAssets();
          try {
            // AssetManager.openFd only works for assets stored uncompressed in the package; for
            // others it throws FileNotFoundException, which the IOException handler below catches.
            copyAssetToFile(am.openFd(sourcePath), targetFile);

            // The scan broadcast lets the media store index the new file, which the MediaStore
            // lookup in setPhotoAsWallpaper relies on.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(targetUri);
            context.sendBroadcast(mediaScanIntent);
            return targetUri;
          } catch (IOException e) {
            e.printStackTrace();
            // The partial output is removed so no truncated image remains at the returned URI.
            targetFile.delete();
            return targetUri;
          }
        } else {
          return targetUri;
        }
      }
    }
    return null;
  }

  private static final String buildUniqueFileUri(String path, String fileBase, String fileExtension) {
    String fileName = fileBase + fileExtension;
    File testFile = new File(path, fileName);

    int suffix = 0;

    for (; testFile.exists(); testFile = new File(path, fileName)) {
      suffix++;
      fileName = fileBase + suffix + fileExtension;
    }
    return "file://" + path + File.separator + fileName;
  }

  /**
   * Copies in 8 KB chunks until read returns -1. Any IOException is logged and rethrown, so
   * exportPhoto can delete the partial target.
   */
  private static final void copyAssetToFile(AssetFileDescriptor fd, File targetFile) throws IOException {
    InputStream is = null;
    OutputStream os = null;

    try {
      byte[] buffer = new byte[8192];

      is = new BufferedInputStream(fd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(targetFile));

      int bytesRead;
      while ((bytesRead = is.read(buffer)) != -1) {
          os.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Because this runs in finally, an exception thrown while closing replaces any exception
      // from the copy loop.
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * These are menu group ids, not item ids: onContextItemSelected switches on the group. The item
   * id carries the adapter position.
   */
  private static final int OPTION_SET_WALLPAPER_ID = Menu.FIRST;
  /**
   * Menu.FIRST is 1 and share is 3; group 2 is consumed with no action in onContextItemSelected.
   */
  private static final int OPTION_SHARE_PHOTO_ID = 3;

  /**
   * Wallpaper-change broadcasts arrive for any change, including ones from other apps. The toast
   * shows only when this activity flagged a request, and the flag is cleared so each request gives
   * at most one toast.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Set just before each direct WallpaperManager.setStream call, and cleared on an IOException or
   * by the receiver.
   */
  private boolean wallpaperPending = false;

  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

  /**
   * Static and evaluated once when the class loads; the nested view holder also reads both flags
   * to decide which menu entries exist.
   */
  static private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
  static private boolean canShare = true;

  /**
   * Maps a position to an asset path under the gallery folder. An empty entry yields "", and a
   * position outside the array throws ArrayIndexOutOfBoundsException. This array is indexed by the
   * same position as the adapter's thumbnail array.
   */
  static final String getPhotoPath(Context context, int position) {
    String[] paths = context.getResources().getStringArray(R.array.Gallery70976_photo_files);
    return !"".equals(paths[position]) ?
           "Gallery70976/gallery_518766_182190_70976/" + paths[position] :
           "";
  }


  private final void setPhotoAsWallpaper(final int position) {
    if (canSetWallpaper) {
      // Before GINGERBREAD, and unless StoreHelper asks for the "set as" chooser, the asset is
      // streamed straight to WallpaperManager without being exported.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
          && !StoreHelper.useSetAsChooser()) {
        // Old devices set the wallpaper directly from the asset
        String path = getPhotoPath(this, position);
        if (path != "") {
          try {
            wallpaperPending = true;

            InputStream is = getResources().getAssets().open(path);
            try {
              WallpaperManager.getInstance(this).setStream(is);
            } finally {
              is.close();
            }

            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        return;
      }
      if (canSetWallpaper) {
        String photoPath = getPhotoPath(this, position);
        if (photoPath != "") {
          // canSetWallpaper is true here, so the export uses the "wallpaper" base name.
          Uri newUri = exportPhoto(this, position, canSetWallpaper);
          File newFile = new File(newUri.getPath());
          String filePath = newFile.getAbsolutePath();

          // Looks for a MediaStore row whose DATA column equals the exported file's path, so an
          // already-indexed copy is reused instead of inserted twice.
          Cursor cursor = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[] { MediaStore.Images.Media._ID },
              MediaStore.Images.Media.DATA + "=? ",
              new String[] { filePath }, null);
          Uri saveUri = null;

          if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              saveUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                  String.valueOf(id));
          }
          else if (newFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);

            saveUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (cursor != null) {
            cursor.close();
          }

          if (saveUri != null) {
            // ACTION_ATTACH_DATA is the system "set as" action; receiving apps such as launchers
            // or wallpaper pickers get read and write grants on the URI.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(saveUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // The chooser gets FLAG_ACTIVITY_NEW_TASK, so it starts in a new task.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
              // ActivityNotFoundException here means no app handles the chooser, which leads to
              // the store-specific or direct-stream handling below.
              this.startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
              if (StoreHelper.canHandleMissingChooser()) {
                StoreHelper.handleMissingChooser(this);
              } else {
                // No chooser available, fall back to setting the wallpaper directly
                try {
                  if (photoPath != "") {
                    try {
                      wallpaperPending = true;
                      InputStream is = getResources().getAssets().open(photoPath);
                      try {
                        WallpaperManager.getInstance(this).setStream(is);
                      } finally {
                        is.close();
                      }
                      getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                      wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                } catch (NullPointerException e2) {
                  // ignored
                }
              }
            }
          } else {
            // The export failed or could not be registered.
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Holds the position across the asynchronous permission request so the callback can finish the
   * same photo.
   */
  private int pendingPosition;
  /**
   * Request code 2 is the value onRequestPermissionsResult recognises.
   */
  int storageRequestCode;
  protected RecyclerView.LayoutManager layoutManager;
  protected RecyclerView recyclerView;

  /**
   * Both are derived from the display in onCreate and stay 0 if the layout has no recycler.
   */
  private int itemSize = 0;
  private int spanCount = 0;

  /**
   * 1 selects a grid; 0 or any other value selects a vertical list.
   */
  private int layoutType = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy, so the receiver lives as long as the activity
    // instance.
    registerReceiver(wallpaperChangeReceiver, filter);
    if (customWindowColor == -1) {
      customWindowColor = ThemeHelper.getWindowColor(this);
    }
    setToolbarTitle(R.string.Gallery70976_activity_title);

    recyclerView = findViewById(R.id.recycler);

    if (recyclerView != null) {
      Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      // Cells start at a third of the shorter side. The span count then rounds up so cells shrink
      // to fill the width exactly. Example, 1080x1920: min(360, 640)=360, 1080/360=3, itemSize
      // 360. In landscape, 1920x1080: 360, 1920/360=5.33, spanCount 6, itemSize 1920/6=320.
      itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      spanCount = (double) display.getWidth() / itemSize > display.getWidth() / itemSize
                ? display.getWidth() / itemSize + 1
                : display.getWidth() / itemSize;
      itemSize = display.getWidth() / spanCount;

      // Item size never depends on content, so RecyclerView can skip re-measuring on adapter
      // changes.
      recyclerView.setHasFixedSize(true);

      switch (layoutType) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, spanCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }

      recyclerView.setLayoutManager(layoutManager);

      photoAdapter = new PhotoGridAdapter(this, itemSize, this);

      if (layoutType == 1) {
        // Spacing is added only in grid mode.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }

      recyclerView.setAdapter(photoAdapter);
    }

    // The banner is loaded here and again from onDelayedAdLoad.
    AdBanner.load(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate; without it the receiver would leak past
    // the activity.
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The activity has no menu items of its own, so every selection goes to the superclass.
    switch (item.getItemId()) {
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdBanner.load(this, findViewById(R.id.contentAdLayout));
  }

  PhotoGridAdapter photoAdapter;

  private int lastPosition = -1;

  @Override
  public final void onPhotoClick(int position) {
    Class<?> contentClass = null;
    try {
      // The detail activity is looked up by name; if that class is absent the tap does nothing.
      contentClass = Class.forName("melnobex.fall.wallpapers.Gallery70976_Content");
    } catch (ClassNotFoundException e) {

    }

    if (contentClass != null) {
      Intent intent = new Intent(this, contentClass);
      // CLEAR_TOP brings an existing detail instance forward instead of stacking another, and the
      // position goes along as "index_position".
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityLauncher.start(this, intent);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // NO_POSITION comes from a holder with no adapter position. It skips the handlers and goes to
    // the superclass.
    final int position = item.getItemId();

    if (position != RecyclerView.NO_POSITION) {
      switch(item.getGroupId()) {
        case OPTION_SET_WALLPAPER_ID: {
          if (canSetWallpaper) {
            storageRequestCode = 2;
            // The position is saved before the permission check because the permission callback
            // cannot receive it.
            pendingPosition = position;
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              // The rationale dialog is shown when the system reports a rationale is due. OK
              // requests the permission, and Cancel does nothing.
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String rationale = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery70976.this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            storageRequestCode);
                      case DialogInterface.BUTTON_NEGATIVE:
                      default:
                    }
                  }
                };
                android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create()
                    .show();
              } else {
                ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
              }
            } else {
              // Permission already granted, so the wallpaper is set right away.
              setPhotoAsWallpaper(pendingPosition);
            }
          }
          return true;
        }
        case 2: {
          return true;
        }
        case OPTION_SHARE_PHOTO_ID: {
          if (canShare) {
            String photoPath = getPhotoPath(this, position);

            Intent intent = null;

            if (canShare) {
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("image/jpeg");
              if (photoPath != "") {
                Uri content = Uri.parse("content://"
                    + "melnobex.fall.wallpapers.provider.FileAssetProvider"
                    + "/" + photoPath);
                intent.putExtra(Intent.EXTRA_STREAM, content);
                intent = Intent.createChooser(intent, getString(R.string.share_using));
              } else {
                intent = null;
              }
            }

            if (intent != null) {
              startActivity(intent);
            }
          }
          return true;
        }
        default: break;
      }
    }
    return super.onContextItemSelected(item);
  }

  /**
   * Builds one square thumbnail cell per entry of the thumbnail array and loads images through the
   * shared bitmap cache.
   */
  public static final class PhotoGridAdapter
      extends android.support.v7.widget.RecyclerView.Adapter {

    public static final class PhotoViewHolder
        extends android.support.v7.widget.RecyclerView.ViewHolder implements
        View.OnClickListener,
        View.OnCreateContextMenuListener {

      ImageView thumbnail = null;
      private PhotoClickListener clickListener;

      public PhotoViewHolder(View itemView, int itemWidth, PhotoClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        // The long-press menu is attached only when at least one of its two actions is enabled.
        if (canSetWallpaper || canShare) {
          itemView.setOnCreateContextMenuListener(this);
        }

        thumbnail = itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // The thumbnail is forced square, itemWidth on each side, to match the grid cell
          // computed in onCreate.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        }
      }

      @Override
      public final void onClick(View view) {
        if (clickListener != null) {
          // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a holder being removed;
          // the value is passed on unchanged.
          int position = getAdapterPosition();
          clickListener.onPhotoClick(position);
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // The adapter position becomes the item id of each menu entry, which onContextItemSelected
        // reads back.
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
          menu.add(OPTION_SET_WALLPAPER_ID, position, Menu.NONE,
              R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
          menu.add(OPTION_SHARE_PHOTO_ID, position, Menu.NONE,
              R.string.photo_context_menu_share);
        }
      }
    }


    private final LayoutInflater inflater;
    private BitmapCache imageCache = null;
    Resources resources;

    /**
     * Thumbnail names come from a separate array from the full-size names read by getPhotoPath.
     */
    int photoFilesResId = R.array.Gallery70976_photo_index_files;
    String[] photoFiles;
    private int itemWidth;
    private PhotoClickListener clickListener;

    public PhotoGridAdapter(Context context, int itemWidth, PhotoClickListener clickListener) {
      inflater = LayoutInflater.from(context);
      imageCache = BitmapCache.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoFilesResId);
      this.itemWidth = itemWidth;
      this.clickListener = clickListener;
    }

    @Override
    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.index_grid_entry, parent, false);
      return new PhotoViewHolder(view, itemWidth, clickListener);
    }

    @Override
    public final void onBindViewHolder(final android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
      PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
      if (viewHolder != null && viewHolder.thumbnail != null) {
        // The path is set as the view's tag before the cache lookup. On a cache hit the image is
        // set at once and the tag is cleared; on a miss the tag stays and the task holds the same
        // path.
        final String photoFile = "Gallery70976/gallery_518766_182190_70976/" + photoFiles[position];
        final ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, photoFile);
        viewHolder.thumbnail.setTag(photoFile);

        BitmapDrawable drawable = imageCache.getDrawable(photoFile, task);

        if (drawable != null) {
          viewHolder.thumbnail.setImageDrawable(drawable);
          viewHolder.thumbnail.setTag(null);
        }
      }

    }

    @Override
    public final int getItemCount() {
      // The item count follows the thumbnail array, so its length sets how many cells exist.
      return photoFiles.length;
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // Only the first result is checked because exactly one permission was requested; on denial
        // nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setPhotoAsWallpaper(pendingPosition);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

}
