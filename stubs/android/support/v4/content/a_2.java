/*
 * Stand-in for the obfuscated support-library name a_2, which the served library does not have:
 * it hands on to the served ContextCompat.
 */
package android.support.v4.content;

import android.content.Context;

public final class a_2 {
  public static int checkSelfPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission);
  }
}
