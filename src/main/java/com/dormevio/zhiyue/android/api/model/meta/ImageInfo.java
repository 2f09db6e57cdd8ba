package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * One picture on the server: its id and size.
 */
public class ImageInfo implements Serializable {
    String imageId;
    int width;
    int height;

    public String getImageId() {
        return imageId;
    }
}
