package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;

/**
 * The round backgrounds behind the menu pictures, used in turn by item position.
 */
public class SplitBgGetter {
    public static int[] get() {
        // Each call returns a new array, so one caller's changes can't reach another's.
        return new int[]{R.drawable.nav_split_bg_0, R.drawable.nav_split_bg_1, R.drawable.nav_split_bg_2};
    }
}
