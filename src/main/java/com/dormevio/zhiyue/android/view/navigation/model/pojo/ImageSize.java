package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * The size of a menu item's picture, in pixels.
 */
public class ImageSize {
    private final int width;
    private final int height;

    /**
     * The picture takes the full pixel size of the square item it sits in.
     */
    public ImageSize(ItemSize itemSize) {
        this.width = itemSize.getWidth();
        this.height = itemSize.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
