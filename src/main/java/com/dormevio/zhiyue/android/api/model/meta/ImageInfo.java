package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * One picture on the server, by its id.
 */
public class ImageInfo implements Serializable {
    /**
     * Null when the answer has no imageId field.
     */
    String imageId;

    public String getImageId() {
        return imageId;
    }
}
