/*
 * Converts dp to pixels with the device's display metrics.
 */
package util;

import android.content.Context;
import android.util.TypedValue;

public final class UnitUtils {

    public static float dpToPx(Context context, float dp) {
        // At density 2.0, 10 dp gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
