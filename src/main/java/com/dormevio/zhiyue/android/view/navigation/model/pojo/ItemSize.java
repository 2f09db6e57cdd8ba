package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * The size of a square menu item, in pixels.
 */
public class ItemSize {
    private final int width;

    public ItemSize(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Items are always square, so the height is the width.
     */
    public int getHeight() {
        return width;
    }
}
