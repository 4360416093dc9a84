package graphics;

import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    /** Tints the drawable in place, so views already showing it change colour too. */
    public static void tint(Drawable drawable, int color) {
        // A null drawable is skipped, so callers need no null check.
        if (drawable != null) {
            drawable.setTint(color);
        }
    }
}
