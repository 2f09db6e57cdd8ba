package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import android.content.Context;

import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * Sizes a menu item so that four square items fill the screen's width.
 */
public class DistrictSplitItemCalculater {
    static final int ITEMS_PER_ROW = 4;

    public static ItemSize calculate(Context context) {
        // Integer division drops the remainder: a 1080-pixel-wide screen gives 270-pixel items,
        // and 1078 gives 269. The height is the same as the width.
        return new ItemSize(context.getResources().getDisplayMetrics().widthPixels / ITEMS_PER_ROW);
    }
}
