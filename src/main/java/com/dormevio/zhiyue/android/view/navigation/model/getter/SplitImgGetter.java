package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;

/**
 * The default menu pictures, used in turn by item position.
 */
public class SplitImgGetter {
    public static int[] get() {
        // Four pictures against three backgrounds means a picture and background pair repeats only
        // every twelve items.
        return new int[]{R.drawable.nav_split_img_0, R.drawable.nav_split_img_1, R.drawable.nav_split_img_2,
                R.drawable.nav_split_img_3};
    }
}
