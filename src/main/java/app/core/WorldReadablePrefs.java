/*
 * Rejects world-readable shared preferences by always throwing IllegalStateException; the context,
 * editor and tag are never read.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Rejects world-readable shared preferences.
 *
 */

public class WorldReadablePrefs {
  /**
   * Always throws {@link IllegalStateException}.
   */
  @Deprecated
  public static void failWorldReadable(Context context, SharedPreferences.Editor editor,
      String tag) {
    throw new IllegalStateException(
        "world-readable shared preferences should only be used by apk");

  }
}
