/*
 * Converts dp to pixels with a density kept in a static field, which stays 1 until init reads the
 * display's value.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * dp 换算，init 之后才有正确的屏幕密度
 */
public class DimenUtils {
    private static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * density);
    }

    public static void setTextSize(TextView view, int dp) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(dp));
        }
    }
}
