/*
 * Adds nothing to ShareInfo: every argument goes through unchanged, so an article share differs
 * from other shares only by its class.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * The share of an article.
 */
public class ArticleShareInfo extends ShareInfo {

    public ArticleShareInfo(String detail, String title, String articleId, String shareText, int shareType,
            String shareUrl, List<ImageInfo> candiateImages, String imageUrl, String appName) {
        super(detail, title, articleId, shareText, shareType, shareUrl, candiateImages, imageUrl, appName);
    }
}
