/*
 * Holds an article body's text and pictures, giving views of the picture list that tolerate null,
 * for lookup by id and emptiness checks.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An article's body: its text and the pictures in it, in order.
 */
public class ArticleContent implements Serializable {
    String text;
    List<ImageInfo> imageInfos;

    public List<ImageInfo> getImageInfos() {
        // A null list reads as a fresh empty list, so the loops and checks below never see null.
        return imageInfos == null ? new ArrayList<ImageInfo>(0) : imageInfos;
    }

    /**
     * The pictures by image id.
     */
    public HashMap<String, ImageInfo> getImages() {
        HashMap<String, ImageInfo> images = new HashMap<String, ImageInfo>();
        for (ImageInfo info : getImageInfos()) {
            // With duplicate image ids, the later picture in list order wins.
            images.put(info.getImageId(), info);
        }
        return images;
    }

    public boolean isEmpty() {
        return StringUtils.isBlank(text) && getImageInfos().isEmpty();
    }
}
