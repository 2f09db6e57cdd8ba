/*
 * Adds a picture list to a draft; DraftImageUploadHelper uploads each entry's path and joins the
 * ids that come back.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

/**
 * A comment of text and pictures.
 */
public class TextImageCommentDraft extends CommentDraft {

    final List<ImageDraftImpl> images;

    public TextImageCommentDraft(long time, String articleId, String commentId, String text,
            List<ImageDraftImpl> images, UploadStat uploadStat, String commentType) {
        super(articleId, commentId, text, uploadStat, commentType);
        this.images = images;
    }

    public List<ImageDraftImpl> getImages() {
        // Returns the stored list itself, so changes the caller makes show here.
        return images;
    }
}
