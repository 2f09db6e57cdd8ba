package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * The layout a menu item is inflated from.
 */
public class ItemResIds {
    private final int layoutResId;

    /**
     * The layout must contain nav_item_img, nav_item_name and nav_item_count, which the adapter
     * looks up by id.
     */
    public ItemResIds(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
