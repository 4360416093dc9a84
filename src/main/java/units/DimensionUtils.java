/*
 * Converts dp to whole device pixels with the context's display metrics, rounding to nearest.
 */
package units;

import android.content.Context;
import android.util.TypedValue;

public final class DimensionUtils {

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
