/*
 * Callback that receives the position of the photo that was clicked.
 */
package melnobex.fall.wallpapers;

public interface PhotoClickListener {
  void onPhotoClick(int position);
}
