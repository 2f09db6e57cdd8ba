/*
 * Scales dp by the screen density and rounds: 10 dp at density 1.5 is 15.5, which the cast cuts
 * down to 15.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;

/**
 * Converts between dp and pixels.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
