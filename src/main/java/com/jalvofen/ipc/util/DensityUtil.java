package com.jalvofen.ipc.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    /**
     * Converts dp to pixels on the context's display, unrounded.
     */
    public static float dp2Px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
