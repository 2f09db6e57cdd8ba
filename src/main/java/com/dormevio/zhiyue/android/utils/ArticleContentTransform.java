package com.dormevio.zhiyue.android.utils;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

/**
 * Turns an article's content references into the server's URLs.
 */
public class ArticleContentTransform {

    final String apiBaseUrl;

    public ArticleContentTransform(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    /** The URL the server serves an uploaded image at. */
    public String getImageUrl(String imageId, ImageInfo imageInfo) {
        // Example: a base ending "api/" and id "x1" give "api/img/x1". The base must end with a
        // slash.
        return apiBaseUrl + "img/" + imageId;
    }
}
