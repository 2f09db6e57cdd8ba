package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

import java.util.List;

/**
 * What is shared: text, title, link, candidate images and the kind of share (-1 the app, 0 or 1
 * an article, 2 a shop, 3 a coupon).
 */
public class ShareInfo {

    /** The current share image: its URL on the server and its file in the app image dir. */
    public static class ShareImageInfo {
        public String imageRemoteUrl;
        public String imageLocalFileName;
    }

    final String detail;
    final String title;
    final String articleId;
    final String shareText;
    final int shareType;
    final String shareUrl;
    final List<ImageInfo> candiateImages;
    /**
     * This is the one field that can change after construction, through setImageUrl.
     */
    String imageUrl;
    final String appName;
    /**
     * Starts at 0, and no method of this class changes it.
     */
    int shareImageIndex;

    public ShareInfo(String detail, String title, String articleId, String shareText, int shareType,
            String shareUrl, List<ImageInfo> candiateImages, String imageUrl, String appName) {
        this.detail = detail;
        this.title = title;
        this.articleId = articleId;
        this.shareText = shareText;
        this.shareType = shareType;
        this.shareUrl = shareUrl;
        this.candiateImages = candiateImages;
        this.imageUrl = imageUrl;
        this.appName = appName;
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getShareText() {
        return shareText;
    }

    public int getShareType() {
        return shareType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<ImageInfo> getCandiateImages() {
        return candiateImages;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public int getShareImageIndex() {
        return shareImageIndex;
    }

    /** The QQ summary: the share text followed by the detail. */
    public String buildQQShareText() {
        // A null part counts as empty. Text "Hi" with a null detail gives "Hi", and both null give
        // "".
        return (shareText == null ? "" : shareText) + (detail == null ? "" : detail);
    }

    /** The candidate image at the share image index, or null when there are none. */
    public ShareImageInfo loadCurrentShareImageInfo(ArticleContentTransform transform) {
        if (candiateImages == null || candiateImages.isEmpty()) {
            return null;
        }
        // The index must be below the list size, or get throws.
        ImageInfo imageInfo = candiateImages.get(shareImageIndex);
        ShareImageInfo shareImageInfo = new ShareImageInfo();
        // transform must be non-null once there are candidates; it resolves the URL from the
        // image's id and info.
        shareImageInfo.imageRemoteUrl = transform.getImageUrl(imageInfo.getImageId(), imageInfo);
        // The local path is derived from the remote URL, not from the image id.
        shareImageInfo.imageLocalFileName = ImageWorker.localFile(shareImageInfo.imageRemoteUrl).getAbsolutePath();
        return shareImageInfo;
    }
}
