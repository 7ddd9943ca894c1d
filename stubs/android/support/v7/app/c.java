/*
 * Stand-in for the obfuscated support-library alert dialog c and its builder c.a, which the
 * served library does not have: the builder hands on to android.app.AlertDialog.Builder.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class c {
  public static final class a {
    private final AlertDialog.Builder builder;

    public a(Context context) {
      builder = new AlertDialog.Builder(context);
    }

    /** Sets the message. */
    public a b(CharSequence message) {
      builder.setMessage(message);
      return this;
    }

    /** Sets the positive button. */
    public a a(DialogInterface.OnClickListener listener) {
      builder.setPositiveButton(android.R.string.ok, listener);
      return this;
    }

    /** Sets the negative button. */
    public a b(DialogInterface.OnClickListener listener) {
      builder.setNegativeButton(android.R.string.cancel, listener);
      return this;
    }

    /** Creates the dialog. */
    public AlertDialog a() {
      return builder.create();
    }
  }
}
